/*
 * Reads a media status response: a succeeded state yields the media id, a reported error fails
 * with its message, and otherwise an in-progress exception carries the wait time.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.repositories.integrations.models.twitter.State
import com.obvavo.beam.repositories.integrations.models.twitter.UploadedMedia
import io.reactivex.functions.Function

internal object ProcessingStateMapper : Function<UploadedMedia, Long> {

    // Still processing: the thrown exception makes the status request retry after the suggested delay
    override fun apply(media: UploadedMedia): Long {
        if (media.processingInfo?.state == State.SUCCEEDED) {
            return media.mediaId
        } else if (media.processingInfo?.error != null) {
            throw Exception(media.processingInfo.error.message)
        } else {
            // With no processingInfo at all, the !! throws NullPointerException, and the retry
            // handler passes that on as a failure.
            throw ProcessingInProgressException(media.processingInfo!!.checkAfterSecs)
        }
    }
}
