/*
 * Maps the reauthentication screen's result to a Completable: only RESULT_OK completes, and every
 * other code, including RESULT_CANCELED, becomes UserActionCancelledException.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function
import rx_activity_result2.Result

internal object RequestCodeCheckFunction : Function<Result<Activity>, CompletableSource> {
    override fun apply(it: Result<Activity>): CompletableSource =
            when (it.resultCode()) {
                Activity.RESULT_OK -> Completable.complete()
                else -> Completable.error(UserActionCancelledException())
            }

}
