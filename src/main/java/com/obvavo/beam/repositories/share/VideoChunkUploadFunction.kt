/*
 * After INIT, uploads the file's chunks under the media id that INIT returned, using the
 * repository and file held by the ShareVideoFunction, and emits that media id when done.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.obvavo.beam.repositories.integrations.models.twitter.UploadedMedia
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class VideoChunkUploadFunction(private val shareVideo: ShareVideoFunction, private val client: MyTwitterApiClient) : Function<UploadedMedia, SingleSource<out Long>> {

    override fun apply(media: UploadedMedia) =
            shareVideo.repository.uploadVideoChunks(client, media.mediaId, shareVideo.file)
}
