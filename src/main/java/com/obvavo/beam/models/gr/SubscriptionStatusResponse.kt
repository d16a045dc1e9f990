/*
 * Gson response pairing the subscription state with whether the account has autofunnels.
 */
package com.obvavo.beam.models.gr

import com.google.gson.annotations.SerializedName

data class SubscriptionStatusResponse(

        @SerializedName("subscriptionState")
        val subscriptionState: SubscriptionStatus,
        @SerializedName("hasAutoFunnels")
        val hasAutofunnels: Boolean
)
