/*
 * Decides, for each failed status check, whether to wait and try again or to give up.
 */
package com.obvavo.beam.repositories.share

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal object ProcessingDelayFunction : Function<Throwable, ObservableSource<out ProcessingInProgressException>> {

    override fun apply(throwable: Throwable): ObservableSource<out ProcessingInProgressException> =
            if (throwable is ProcessingInProgressException) {
                // Emitting after checkAfterSecs seconds makes retryWhen resubscribe at that point;
                // a value of 5 waits five seconds.
                Observable.just(throwable).delay(throwable.checkAfterSecs, TimeUnit.SECONDS)
            } else {
                // Any other error passes through and ends the retry.
                Observable.error<ProcessingInProgressException>(throwable)
            }
}
