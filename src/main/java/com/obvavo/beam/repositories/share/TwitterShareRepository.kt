/*
 * Shares a recorded file on Twitter: it fetches the share file for the content type, posts it as a
 * photo or a video tweet, and maps the tweet to a ShareItem. Video uploads call back into
 * uploadVideoChunks through ShareVideoFunction and VideoChunkUploadFunction.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.perform
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.models.Tweet
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Ref

class TwitterShareRepository(private val twitterRepository: TwitterRepository,
                             private val recordFilesRepository: RecordFilesRepository) {

    companion object {
        private const val MB = 1024 * 1024
        /**
         * Each APPEND sends at most 2,097,152 bytes; a 5 MiB file goes as segments 0 and 1 of 2
         * MiB each, then segment 2 of 1 MiB.
         */
        private const val CHUNK_SIZE = 2 * MB
    }

    fun share(contentType: ShareContentType, text: String): Single<ShareItem> =
            recordFilesRepository.getShareFile(contentType)
                    .flatMap { if (contentType == ShareContentType.IMAGE) sharePhoto(text, it) else shareVideo(text, it) }
                    .map(TweetToShareItemMapper)
                    .perform()

    private fun sharePhoto(text: String, file: File): Single<Tweet> =
            twitterRepository.createTwitterClient()
                    .flatMap(SharePhotoFunction(file, text))

    private fun shareVideo(text: String, file: File): Single<Tweet> =
            twitterRepository.createTwitterClient()
                    .flatMap(ShareVideoFunction(this, file, text))

    internal fun uploadVideoChunks(client: MyTwitterApiClient, mediaId: Long, file: File): Single<Long> {
        // A new buffer and index for each upload keep the segment state of separate shares apart.
        val segmentData = ByteArray(CHUNK_SIZE)
        val segmentIndex = Ref.IntRef()
        segmentIndex.element = 0
        // The file is opened, and its segments read, on the IO scheduler.
        return Single.fromCallable(FileStreamOpener(file))
                .subscribeOn(Schedulers.io())
                .flatMap(SegmentUploadFunction(segmentData, client, mediaId, segmentIndex))
    }
}
