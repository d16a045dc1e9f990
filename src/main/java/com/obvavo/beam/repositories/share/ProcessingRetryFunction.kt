/*
 * Handler for retryWhen on the status poll: every error goes through ProcessingDelayFunction,
 * which either delays a resubscription or rethrows the error.
 */
package com.obvavo.beam.repositories.share

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object ProcessingRetryFunction : Function<Observable<Throwable>, ObservableSource<*>> {

    override fun apply(errors: Observable<Throwable>) = errors.flatMap(ProcessingDelayFunction)
}
