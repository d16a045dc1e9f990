/*
 * Splits one tweet into a stream of two stats, likes and then retweets, taken from its favorite
 * and retweet counts.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.models.stats.SocialStatType
import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object TweetToSocialStats : Function<Tweet, ObservableSource<out SocialStat>> {
    /**
     * Emits exactly two items and then completes, so the reduce in getSummaryStats sees two
     * amounts for each fetched tweet.
     */
    override fun apply(it: Tweet): ObservableSource<out SocialStat> = Observable.just(
            SocialStat(
                    SocialStatType.LIKES,
                    it.favoriteCount
            ),
            SocialStat(
                    SocialStatType.RE_TWEETS,
                    it.retweetCount
            )
    )
}
