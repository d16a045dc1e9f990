/*
 * Error mapper for a Single built from an activity-result stream: the NoSuchElementException
 * raised when that stream ends without emitting becomes UserActionCancelledException, and other
 * errors pass through unchanged.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.util.NoSuchElementException
import rx_activity_result2.Result

internal object NoSuchElementToCancelFunction : Function<Throwable, SingleSource<out Result<Activity>>> {
    override fun apply(ex: Throwable): SingleSource<out Result<Activity>> = when (ex) {
        is NoSuchElementException -> Single.error(UserActionCancelledException())
        else -> Single.error(ex)
    }
}
