/*
 * Records one purchased subscription. The secondary constructor builds a record from a Play
 * Billing Purchase and leaves the type at its ANDROID default.
 */
package com.obvavo.beam.models.database

import com.android.billingclient.api.Purchase

data class Subscription(val orderId: String,
                        val subscriptionId: String,
                        val purchaseTime: Long,
                        val purchaseToken: String,
                        val type: SubscriptionType = SubscriptionType.ANDROID) {

    /**
     * Only the first SKU is kept, and first() throws NoSuchElementException if the purchase has no
     * SKUs.
     */
    constructor(purchase: Purchase) : this(purchase.orderId,
                                           purchase.skus.first(),
                                           purchase.purchaseTime,
                                           purchase.purchaseToken)
}
