/*
 * Uploads an open stream as a series of APPEND segments by re-running one read-and-send step until
 * the stream is exhausted. Each pass reads into the shared buffer, appends the bytes under the
 * current segmentIndex and then advances the index. retryWhen resubscribes to the same open stream
 * to read the next chunk. The chain resolves to mediaId and closes the stream when it ends.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.executeAsyncCompletable
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.BufferedInputStream
import kotlin.jvm.internal.Ref

internal class SegmentUploadFunction(private val segmentData: ByteArray,
                                     private val client: MyTwitterApiClient,
                                     private val mediaId: Long,
                                     private val segmentIndex: Ref.IntRef) : Function<BufferedInputStream, SingleSource<out Long>> {

    override fun apply(inputStream: BufferedInputStream): SingleSource<out Long> {
        // read returns -1 at the end of the stream and may fill less than the buffer, so only
        // count bytes are sent.
        val countSingle = Single.fromCallable { inputStream.read(segmentData) }
                .flatMap { count ->
                    if (count > 0) {
                        client.uploadService.append(
                                client.uploadUrl,
                                "APPEND",
                                mediaId,
                                segmentIndex.element,
                                segmentData.toRequestBody("video/mp4".toMediaType(),
                                        0,
                                        count
                                )
                        ).executeAsyncCompletable()
                                .andThen(Single.just(count))
                    } else {
                        Single.just(count)
                    }
                }
        return countSingle
                .doOnSuccess {
                    // Runs on every successful pass, including the final empty read, so appended
                    // segments are numbered 0, 1, 2 in order; a failed append leaves the index
                    // unchanged.
                    segmentIndex.element++
                }
                // An uploaded segment throws so that the retry reads the next one; the end of the stream completes
                .map { count ->
                    if (count > 0) {
                        throw ShareSyncException()
                    }
                    count
                }
                .toObservable()
                .retryWhen(SegmentRetryFunction)
                .singleOrError()
                .map { mediaId }
                .doFinally(StreamCloser(inputStream))
    }
}
