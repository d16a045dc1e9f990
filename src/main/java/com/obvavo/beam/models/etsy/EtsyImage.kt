package com.obvavo.beam.models.etsy

import android.graphics.Color

import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.squareup.moshi.Json

data class EtsyImage(
    @Json(name = "listing_image_id") val id: String,
    val title: String,
    val price: Double,
    val rank: Int,
    val red: Int?,
    val green: Int?,
    val blue: Int?,
    @Json(name = "url_75x75") val url75: String,
    @Json(name = "url_170x135") val url170: String,
    @Json(name = "url_570xN") val url570: String,
    @Json(name = "url_fullxfull") val urlFull: String,
    @Json(name = "full_width") val width: Int,
    @Json(name = "full_height") val height: Int
) {

    fun toBaseImage(name: String? = null): BaseImage {
        // Falls back to white when any colour channel is missing
        val color =
            if (red == null || green == null || blue == null) Color.WHITE else Color.rgb(red, green, blue)

        // The 570xN size becomes thumbUrl and the full size becomes fullImageUrl. description takes
        // the name argument, which is null by default.
        return BaseImage(
            id = id,
            width = width,
            height = height,
            thumbUrl = url570,
            description = name,
            fullImageUrl = urlFull,
            color = color
        )
    }
}
