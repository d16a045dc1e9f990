/*
 * Holds one listing as mapped by Moshi, with its images read from the capitalised "Images" key.
 */
package com.obvavo.beam.models.etsy

import com.squareup.moshi.Json

data class EtsyListing(
    @Json(name = "listing_id") val id: String,
    val title: String,
    @Json(name = "Images") val images: List<EtsyImage>,
    val price: Double,
    @Json(name = "currency_code") val currencyCode: String
)
