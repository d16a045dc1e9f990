package com.obvavo.beam.repositories.database

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Swallows any error by switching to a source that never emits.
 */
@Suppress("UNCHECKED_CAST")
internal object NeverOnErrorFunction : Function<Throwable, SingleSource<out ByteArray>> {
    /**
     * Returns never rather than the error, so Single.amb keeps waiting for the other sources.
     */
    override fun apply(t: Throwable): SingleSource<out ByteArray> = Single.never<ByteArray>()
}
