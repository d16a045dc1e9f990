/*
 * Like the Completable check used for reauthentication, but for re-login it also hands back the
 * result's target activity on RESULT_OK; any other code fails with UserActionCancelledException.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import rx_activity_result2.Result

internal object ResultCodeCheckFunction : Function<Result<Activity>, SingleSource<out Activity>> {
    override fun apply(it: Result<Activity>): SingleSource<out Activity> = when (it.resultCode()) {
        Activity.RESULT_OK -> Single.just(it.targetUI())
        else -> Single.error(UserActionCancelledException())
    }
}
