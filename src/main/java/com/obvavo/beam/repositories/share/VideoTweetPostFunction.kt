/*
 * Posts the tweet for a processed video, sending the ShareVideoFunction's text with the media id
 * as a string in the same update call the photo path uses.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.models.Tweet
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class VideoTweetPostFunction(private val shareVideo: ShareVideoFunction, private val client: MyTwitterApiClient) : Function<Long, SingleSource<out Tweet>> {

    override fun apply(mediaId: Long) =
            client.statusesService.update(shareVideo.text, 0, false, 0.0, 0.0, "", false, false, mediaId.toString()).executeAsync()
}
