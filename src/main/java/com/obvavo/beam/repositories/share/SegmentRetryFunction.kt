/*
 * Handler for retryWhen on segment uploads: each error goes through SegmentRetryNotifier, which
 * chooses between resubscribing and failing.
 */
package com.obvavo.beam.repositories.share

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object SegmentRetryFunction : Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(errors: Observable<Throwable>) = errors.flatMap(SegmentRetryNotifier)
}
