/*
 * Pairs the monthly and yearly subscription SKU details from the billing library.
 */
package com.obvavo.beam.repositories

import com.android.billingclient.api.SkuDetails

data class AvailableSubscriptions(
        val monthly: SkuDetails,
        val yearly: SkuDetails
)
