/*
 * Gson model shared by every upload call's response, carrying the media id used by later calls and
 * optional processing info.
 */
package com.obvavo.beam.repositories.integrations.models.twitter

import com.google.gson.annotations.SerializedName

data class UploadedMedia(
        @SerializedName("image_type")
        val imageType: String,
        @SerializedName("media_id")
        val mediaId: Long,
        @SerializedName("size")
        val size: Long,
        @SerializedName("processing_info")
        val processingInfo: ProcessingInfo?
)
