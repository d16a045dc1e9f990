/*
 * Wraps app link lookup in an RxJava Single: it first reads link data carried by the activity and,
 * only when there is none, fetches deferred link data asynchronously, failing with
 * AppLinkDataEmpty if that is also absent.
 */
package com.obvavo.beam.extensions

import android.app.Activity
import com.facebook.applinks.AppLinkData
import com.obvavo.beam.repositories.AppLinkDataEmpty
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

object AppLinkDataRx {

    class AppLinkDataSubscriber(private val activity: Activity): SingleOnSubscribe<AppLinkData> {
        override fun subscribe(emitter: SingleEmitter<AppLinkData>) {
            val data = AppLinkData.createFromActivity(activity)
            if (data != null) {
                emitter.onSuccess(data)
            } else {
                AppLinkData.fetchDeferredAppLinkData(activity, object : AppLinkData.CompletionHandler {
                    override fun onDeferredAppLinkDataFetched(data: AppLinkData?) {
                        if (data != null) {
                            emitter.onSuccess(data)
                        } else {
                            // tryOnError is used so that an error arriving after the subscriber
                            // has gone is not routed to the global error handler.
                            emitter.tryOnError(AppLinkDataEmpty())
                        }
                    }
                })
            }
        }
    }

    fun fetchAppLinkData(activity: Activity): Single<AppLinkData> =
            Single.create(AppLinkDataSubscriber(activity))
}
