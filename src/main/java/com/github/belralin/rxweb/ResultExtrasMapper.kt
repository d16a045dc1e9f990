/*
 * Turns a finished activity's result into a single emission. A result of RESULT_OK whose intent
 * has extras becomes a map from each extra key to its string value. Any other result fails with
 * CancellationException.
 */
package com.github.belralin.rxweb

import android.app.Activity
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.CancellationException
import rx_activity_result2.Result

internal object ResultExtrasMapper : Function<Result<Activity>, Single<Map<String, String>>> {

    override fun apply(activityResult: Result<Activity>): Single<Map<String, String>> {
        return mapResult(activityResult)
    }

    private fun mapResult(result: Result<Activity>): Single<Map<String, String>> {
        val data = result.data()
        val extras = data?.extras
        // A RESULT_OK intent with no extras also counts as cancelled, for example a callback URI
        // with no query parameters.
        return if (result.resultCode() == Activity.RESULT_OK && extras != null) {
            val keys = extras.keySet()
            val map = mutableMapOf<String, String>()
            keys.forEach {
                map[it] = extras.getString(it)
            }
            Single.just(map)
        } else Single.error(CancellationException())
    }

}
