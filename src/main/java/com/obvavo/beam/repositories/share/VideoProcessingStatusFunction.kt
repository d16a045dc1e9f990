/*
 * After FINALIZE, waits until the server has finished processing the video, then emits its media
 * id.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.obvavo.beam.repositories.integrations.models.twitter.UploadedMedia
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class VideoProcessingStatusFunction(private val client: MyTwitterApiClient) : Function<UploadedMedia, SingleSource<out Long>> {

    override fun apply(media: UploadedMedia): SingleSource<out Long> {
        // A FINALIZE response without processingInfo needs no polling, so the id is emitted at
        // once.
        return if (media.processingInfo != null) {
            // An in-progress response errors, retryWhen waits and resubscribes to the STATUS
            // request, and firstOrError takes the first succeeded id.
            client.uploadService.status(client.uploadUrl, "STATUS", media.mediaId).executeAsync()
                    .map(ProcessingStateMapper)
                    .toObservable()
                    .retryWhen(ProcessingRetryFunction)
                    .firstOrError()
        } else {
            Single.just(media.mediaId)
        }
    }
}
