/*
 * Sends FINALIZE for the media id once all chunks are appended; the returned UploadedMedia tells
 * VideoProcessingStatusFunction whether it must poll processing.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.obvavo.beam.repositories.integrations.models.twitter.UploadedMedia
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class VideoUploadFinalizeFunction(private val client: MyTwitterApiClient) : Function<Long, SingleSource<out UploadedMedia>> {


    override fun apply(mediaId: Long) =
            client.uploadService.finalize(client.uploadUrl, "FINALIZE", mediaId).executeAsync()
}
