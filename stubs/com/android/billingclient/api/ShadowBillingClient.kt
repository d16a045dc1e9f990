// Stand-in for the Play Store app's billing service (a program of the device, not rebuilt): under
// Robolectric, the start command and the tests load this shadow of the served Play Billing
// library's client builder, which builds PlayStoreBillingClient. It connects, answers subscription
// queries from play_store_products.properties next to this class (the store's side: each product's
// title, price and periods), and a purchase flow ends as if the user cancelled it. It answers
// unpaid: no purchase is ever made or owned here.
package com.android.billingclient.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Properties
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(BillingClient.Builder::class)
class ShadowBillingClient {
    @RealObject private lateinit var realBuilder: BillingClient.Builder
    private var purchasesUpdatedListener: PurchasesUpdatedListener? = null

    @Implementation
    fun setListener(listener: PurchasesUpdatedListener): BillingClient.Builder {
        purchasesUpdatedListener = listener
        return realBuilder
    }

    @Implementation
    fun build(): BillingClient = PlayStoreBillingClient(purchasesUpdatedListener!!)
}

class PlayStoreBillingClient(private val purchasesUpdatedListener: PurchasesUpdatedListener) : BillingClient() {
    /** The store answers on the main thread, after the call returns, as the real client does. */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * No call here checks this flag, so queries and flows are answered before startConnection too,
     * where the library's client reports SERVICE_DISCONNECTED.
     */
    private var connected = false

    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        mainHandler.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun endConnection() {
        connected = false
    }

    override fun isReady() = connected

    override fun getConnectionState() = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    override fun isFeatureSupported(feature: String) =
        result(if (feature == FeatureType.SUBSCRIPTIONS) BillingResponseCode.OK else BillingResponseCode.FEATURE_NOT_SUPPORTED)

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.mapNotNull { skuDetails(it, params.skuType) }.toMutableList()
        mainHandler.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details) }
    }

    /** The flow opens; the user leaves it without paying. */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        mainHandler.post { purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
        return result(BillingResponseCode.OK)
    }

    override fun queryPurchases(skuType: String) = Purchase.PurchasesResult(result(BillingResponseCode.OK), emptyList())

    override fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) {
        mainHandler.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList()) }
    }

    override fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) {
        mainHandler.post { listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), emptyList()) }
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        mainHandler.post { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        mainHandler.post { listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken) }
    }

    override fun launchPriceChangeConfirmationFlow(activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener) {
        mainHandler.post { listener.onPriceChangeConfirmationResult(result(BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()

    /** The store's listing of one product, in the JSON form SkuDetails reads; null when it sells none. */
    private fun skuDetails(productId: String, type: String): SkuDetails? {
        val fields = products.stringPropertyNames().filter { it.startsWith("$productId.") }
        // Only subscriptions are listed, so an in-app product query always answers OK with an
        // empty list, whatever the properties hold.
        if (fields.isEmpty() || type != SkuType.SUBS) return null
        val json = JSONObject().put("productId", productId).put("type", type)
        fields.forEach { json.put(it.removePrefix("$productId."), products.getProperty(it)) }
        val price = BigDecimal.valueOf(json.getLong("price_amount_micros"), 6)
        json.put("price", NumberFormat.getCurrencyInstance().apply {
            currency = Currency.getInstance(json.getString("price_currency_code"))
        }.format(price))
        return SkuDetails(json.toString())
    }

    private val products: Properties by lazy {
        Properties().apply { PlayStoreBillingClient::class.java.getResourceAsStream("play_store_products.properties")!!.use { load(it) } }
    }
}
