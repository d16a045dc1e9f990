/*
 * Turns a segment-upload error into a retry signal: a ShareSyncException marks that a segment was
 * sent and is re-emitted at once so retryWhen resubscribes, while other errors fail the upload.
 */
package com.obvavo.beam.repositories.share

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object SegmentRetryNotifier : Function<Throwable, ObservableSource<out ShareSyncException>> {

    override fun apply(throwable: Throwable): ObservableSource<out ShareSyncException> =
            if (throwable is ShareSyncException) {
                Observable.just(throwable)
            } else {
                Observable.error<ShareSyncException>(throwable)
            }
}
