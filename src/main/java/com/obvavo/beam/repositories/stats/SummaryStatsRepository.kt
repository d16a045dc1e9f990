/*
 * Builds per-network summary totals for a list of posts. getActiveShareItems pairs each post with
 * its integration, drops posts with no matching integration and orders the pairs by integration
 * type. getAll then fetches one summary per pair in sequence, routing by type to the Facebook or
 * Twitter repository or to fixed error values, and sums the results per social type. An error from
 * any single item fails the whole Single.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.UnknownIntegrationException
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.myBeams.beamDetails.ShareAndIntegrationItem
import com.obvavo.beam.repositories.database.IntegrationsRepository
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import kotlin.math.max

class SummaryStatsRepository(
        private val integrationsRepository: IntegrationsRepository,
        private val fbStatsRepository: FbStatsRepository,
        private val twitterStatsRepository: TwitterStatsRepository
) {
    /**
     * concatMap keeps the sorted order and fetches one item at a time, and groupBy keeps social
     * types in first-seen order.
     */
    fun getAll(items: List<ShareItem>): Single<List<SocialSummaryStat>> {
        return getActiveShareItems(items)
                .concatMap { getSummaryStat(it) }
                .toList()
                .map { it.groupBy { it.socialType } }
                .map { stats ->
                    stats.map {
                        // Amounts below zero count as 0, so amounts 3, -2 and 5 sum to 8; groupBy
                        // never produces an empty list here.
                        SocialSummaryStat(it.key, statsSum(it))
                    }
                }
    }

    // -1 when no stat of the group has a known amount
    private fun statsSum(entry: Map.Entry<SocialType, List<SocialSummaryStat>>) =
            if (entry.value.all { it.amount == SocialSummaryStat.ERROR_AMMOUNT }) SocialSummaryStat.ERROR_AMMOUNT else entry.value.sumBy { max(0, it.amount) }

    private fun getSummaryStat(item: ShareAndIntegrationItem): Observable<SocialSummaryStat> {
        // Posts without a provider id skip the network call and yield an error-amount stat under
        // the integration's parent type.
        return if (item.shareItem.isIdNotProvided()) {
            createFakeStatsItem(item)
        } else {
            when (item.socialIntegration.type) {
                SocialType.FB,
                SocialType.FB_PAGE,
                SocialType.FB_GROUP -> fbStatsRepository.getSummaryStats(item)
                SocialType.TWITTER -> twitterStatsRepository.getSummaryStats(item)
                // Instagram is not queried, so its stat carries the error amount.
                SocialType.INSTAGRAM -> Maybe.just(SocialSummaryStat(SocialType.INSTAGRAM, SocialSummaryStat.ERROR_AMMOUNT))
                // An unknown integration type errors the stream, which fails the entire getAll
                // result.
                SocialType.UNKNOWN -> Maybe.error<SocialSummaryStat>(UnknownIntegrationException())
            }.toObservable()
        }
    }

    private fun createFakeStatsItem(item: ShareAndIntegrationItem): Observable<SocialSummaryStat> {
        return Observable.just(SocialSummaryStat.errorStats(item.socialIntegration.type.parentType))
    }

    /**
     * Integrations are read once per subscription, and first cannot throw because the filter has
     * already ensured a matching id exists.
     */
    fun getActiveShareItems(items: List<ShareItem>): Observable<ShareAndIntegrationItem> {
        return integrationsRepository.get()
                .flatMapObservable { integrations ->
                    Observable.fromIterable(items)
                            .filter { socialItem ->
                                integrations.any { it.id == socialItem.integrationId }
                            }
                            .map { socialItem ->
                                ShareAndIntegrationItem(
                                        shareItem = socialItem,
                                        socialIntegration = integrations.first { it.id == socialItem.integrationId }
                                )
                            }
                            .sorted(compareBy { it.socialIntegration.type.ordinal })
                }
    }
}
