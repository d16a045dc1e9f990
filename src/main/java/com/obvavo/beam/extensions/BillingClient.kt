/*
 * Adapts the Play Billing client's callback APIs to RxJava streams for connecting, forwarding
 * purchase updates into a caller-supplied subject, and querying subscription SKU details. The
 * connect and query adapters turn a non-OK billing response code into an exception through
 * exceptionForResponseCode, so callers see those failures as stream errors. The listener from
 * rxSetListener has to be set on the builder before the client is built.
 */
package com.obvavo.beam.extensions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.subjects.Subject

/**
 * Emits true once setup succeeds and never completes, so a later disconnect still reaches
 * subscribers as a ServiceDisconnected error.
 */
fun BillingClient.rxStartConnection(): Observable<Boolean> {
    return Observable.create(object:ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter:ObservableEmitter<Boolean>) {
            this@rxStartConnection.startConnection(object:BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult:BillingResult) {
                    // Callbacks can arrive after the subscriber has disposed, and emitting at that
                    // point would send the error to the global Rx error handler.
                    if (emitter.isDisposed) return
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onNext(true)
                    } else {
                        emitter.onError(exceptionForResponseCode(billingResult.responseCode))
                    }
                }

                override fun onBillingServiceDisconnected() {
                    if (emitter.isDisposed) return
                    emitter.onError(exceptionForResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED))
                }
            })
        }
    })
}

fun BillingClient.Builder.rxSetListener(subject:Subject<Pair<Int, List<Purchase>?>>): BillingClient.Builder {
    return this.setListener(object:PurchasesUpdatedListener {
        // Every update is forwarded unfiltered, including non-OK codes and a null purchase list,
        // so subscribers must check the code themselves.
        override fun onPurchasesUpdated(responseCode:BillingResult, purchases:List<Purchase>?) {
            subject.onNext(Pair(responseCode.responseCode, purchases))
        }
    })
}

/**
 * Queries subscription-type details for the given SKU ids and emits them keyed by SKU. A null
 * result list becomes an empty map, and ids the store does not return are simply absent from the
 * map.
 */
fun BillingClient.rxQuerySkuDetails(vararg skuList:String): Single<Map<String, SkuDetails>> {
    return Single.create(object:SingleOnSubscribe<Map<String, SkuDetails>> {
        override fun subscribe(emitter:SingleEmitter<Map<String, SkuDetails>>) {
            val skuDetailsParams = SkuDetailsParams.newBuilder().apply {
                setSkusList(skuList.asList())
                setType(BillingClient.SkuType.SUBS)
            }.build()

            this@rxQuerySkuDetails.querySkuDetailsAsync(skuDetailsParams, object:SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(billingResult:BillingResult, skuDetailsList:MutableList<SkuDetails>?) {

                    if (emitter.isDisposed) return

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(skuDetailsList?.associateBy { it.sku } ?: emptyMap())
                    } else {
                        emitter.onError(exceptionForResponseCode(billingResult.responseCode))
                    }
                }
            })
        }
    })
}

/**
 * Maps a billing response code to an exception. USER_CANCELED gets its own
 * UserActionCancelledException so callers can tell a cancel apart from a failure, and OK or any
 * unlisted code yields IllegalStateException.
 */
private fun exceptionForResponseCode(code:Int): Exception {
    return when (code) {
        BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> BillingClientException("FeatureNotSupported")
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> BillingClientException("ServiceDisconnected")
        BillingClient.BillingResponseCode.OK -> IllegalStateException("This is not error")
        BillingClient.BillingResponseCode.USER_CANCELED -> UserActionCancelledException()
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> BillingClientException("ServiceUnavailable")
        BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> BillingClientException("BillingUnavailable")
        BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> BillingClientException("ItemUnavailable")
        BillingClient.BillingResponseCode.DEVELOPER_ERROR -> BillingClientException("DeveloperError")
        BillingClient.BillingResponseCode.ERROR -> BillingClientException("Error")
        BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> BillingClientException("ItemAlreadyOwned")
        BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> BillingClientException("ItemNotOwned")
        else -> IllegalStateException("Unknown error code $code")
    }
}
