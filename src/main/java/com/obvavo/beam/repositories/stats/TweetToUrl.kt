/*
 * Builds the public web link for a tweet from its author's name and the given post id.
 */
package com.obvavo.beam.repositories.stats

import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.functions.Function

internal class TweetToUrl(private val postId: String) : Function<Tweet, String> {
    override fun apply(it: Tweet): String = "https://twitter.com/${it.user.name}/status/$postId"
}
