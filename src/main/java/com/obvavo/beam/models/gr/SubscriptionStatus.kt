/*
 * Lists the two subscription states Gson maps from "paid" and "free".
 */
package com.obvavo.beam.models.gr

import com.google.gson.annotations.SerializedName

enum class SubscriptionStatus {
    @SerializedName("paid")
    PAID,
    @SerializedName("free")
    FREE
}
