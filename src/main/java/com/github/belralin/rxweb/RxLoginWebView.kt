/*
 * Reactive entry point for the login flow. Call initialization once with the Application before
 * open. open then launches the login screen and maps its result to a key-value map or an error.
 */
package com.github.belralin.rxweb

import android.app.Activity
import android.app.Application
import com.github.belralin.web.LoginWebView
import io.reactivex.Single
import rx_activity_result2.RxActivityResult

@Suppress("unused")
object RxLoginWebView {
    @JvmStatic
    fun initialization(app: Application) {
        LoginWebView.initialization(app)
        RxActivityResult.register(app)
    }

    @JvmStatic
    fun open(activity: Activity, url: String): Single<Map<String, String>> {
        // Only the first result is used, and the Single fails if the stream completes without one.
        return RxActivityResult.on(activity).startIntent(LoginWebView.getIntent(activity, url))
                .firstOrError()
                .flatMap(ResultExtrasMapper)
    }
}
