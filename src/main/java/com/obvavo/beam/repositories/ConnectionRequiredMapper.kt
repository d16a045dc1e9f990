/*
 * Turns a connected flag into a Completable that completes when the flag is true and fails with
 * NoConnectionError when it is false.
 */
package com.obvavo.beam.repositories

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

internal object ConnectionRequiredMapper : Function<Boolean, CompletableSource> {
    override fun apply(it: Boolean): CompletableSource {
        return if (it) {
            Completable.complete()
        } else {
            Completable.error(NoConnectionError())
        }
    }
}
