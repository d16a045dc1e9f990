/*
 * Rewrites stream errors so that the crop library's user-cancel exception surfaces as
 * UserActionCancelledException. Every other error is re-emitted unchanged.
 */
package com.obvavo.beam.repositories.photos

import com.obvavo.beam.repositories.UserActionCancelledException
import com.miguelbcr.ui.rx_paparazzo2.entities.UserCanceledException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class UserCancelErrorMapper<T> : Function<Throwable, ObservableSource<out T>> {
    /**
     * Always returns an error source, so the stream still ends with an error rather than
     * recovering.
     */
    override fun apply(ex: Throwable): ObservableSource<out T> = Observable.error(
            when (ex) {
                is UserCanceledException -> UserActionCancelledException()
                else -> ex
            }
    )
}
