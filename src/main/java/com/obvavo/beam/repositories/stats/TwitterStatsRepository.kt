/*
 * Fetches Twitter data for shared posts and exposes it as reactive results. Each call starts from
 * a freshly created Twitter client and chains this package's small mapper objects. It converts
 * HTTP 404 and 401 into app exceptions and passes errors through checkIntegrationError before
 * finishing with perform. getSummaryStats builds on getPostStats and sums its stats into one
 * value.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.extensions.perform
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.myBeams.beamDetails.ShareAndIntegrationItem
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import org.koin.core.KoinComponent
import org.koin.core.inject

class TwitterStatsRepository(
        private val twitterRepository: TwitterRepository
) : KoinComponent {
    /**
     * Resolved lazily through Koin on first access; in the code here it is used only by
     * checkIntegrationError.
     */
    private val integrationStateRepository: IntegrationStateRepository by inject()

    fun getUrl(postId: String): Single<String> = twitterRepository.createTwitterClient()
            .flatMap(ShowTweetByPostId(postId))
            .map(TweetToUrl(postId))
            .mapTwitterException()
            .checkIntegrationError(integrationStateRepository)
            .perform()

    /**
     * The exception mapping runs while the chain is still a Single, before flatMapObservable,
     * because mapTwitterException is defined only for Single. The result emits likes and then
     * retweets.
     */
    fun getPostStats(shareAndIntegrationItem: ShareAndIntegrationItem): Observable<SocialStat> = twitterRepository.createTwitterClient()
            .flatMap(ShowTweetByShareItem(shareAndIntegrationItem))
            .mapTwitterException()
            .flatMapObservable(TweetToSocialStats)
            .checkIntegrationError(integrationStateRepository)
            .perform()

    /**
     * Maps each stat to its amount and sums them, so 5 likes and 2 retweets give 7. reduce yields
     * an empty Maybe when no stat arrives, and any upstream error becomes the Twitter error
     * summary instead of a failure.
     */
    fun getSummaryStats(shareAndIntegrationItem: ShareAndIntegrationItem): Maybe<SocialSummaryStat> = getPostStats(shareAndIntegrationItem)
            .map(StatToAmount)
            .reduce(IntSum)
            .map(AmountToSummaryStat)
            .onErrorReturn(ErrorToErrorStats)
}
