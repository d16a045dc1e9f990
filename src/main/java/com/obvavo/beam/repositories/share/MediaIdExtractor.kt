/*
 * Turns an uploaded photo's Media result into its numeric media id for the tweet.
 */
package com.obvavo.beam.repositories.share

import com.twitter.sdk.android.core.models.Media
import io.reactivex.functions.Function

internal object MediaIdExtractor : Function<Media, Long> {

    override fun apply(media: Media) = media.mediaId
}
