/*
 * Runs the chunked video flow with one client. INIT declares the byte length and the video type.
 * The chunks are then appended and FINALIZE is sent. Processing is polled when the server reports
 * it, and the tweet is posted with the media id. The step functions read this object's repository,
 * file and text.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.models.Tweet
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.io.File

internal class ShareVideoFunction(internal val repository: TwitterShareRepository, internal val file: File, internal val text: String) : Function<MyTwitterApiClient, SingleSource<out Tweet>> {

    override fun apply(client: MyTwitterApiClient) =
            client.uploadService.init(client.uploadUrl, "INIT", "video/mp4", file.length(), "tweet_video").executeAsync()
                    .flatMap(VideoChunkUploadFunction(this, client))
                    .flatMap(VideoUploadFinalizeFunction(client))
                    .flatMap(VideoProcessingStatusFunction(client))
                    .flatMap(VideoTweetPostFunction(this, client))
}
