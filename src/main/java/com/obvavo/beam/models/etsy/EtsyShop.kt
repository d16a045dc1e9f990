/*
 * Maps shop JSON fields by their Moshi names; the icon URL may be null.
 */
package com.obvavo.beam.models.etsy

import com.squareup.moshi.Json

data class EtsyShop(
    @Json(name = "shop_id") val id: String,
    @Json(name = "shop_name") val name: String,
    @Json(name = "icon_url_fullxfull") val iconFullUrl: String?
)
