/*
 * Fetches Facebook post URLs and engagement counts for a shared item through Graph API requests
 * wrapped as Rx streams. Per-metric streams are chosen by integration type and read the stats
 * cache first, falling back to the server on a miss and writing fresh results back to the cache.
 * The summary merges those streams and adds up their amounts into one total. Failures are handled
 * by the stream extensions: a Graph error judged to mean a removed post becomes
 * RemovedPostException, and an IntegrationProbablyDisconnectedException asks the integration state
 * repository to recheck.
 */
package com.obvavo.beam.repositories.stats

import android.os.Bundle
import com.facebook.FacebookServiceException
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.models.stats.SocialStatType
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.myBeams.beamDetails.ShareAndIntegrationItem
import com.obvavo.beam.repositories.IntegrationProbablyDisconnectedException
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import org.json.JSONObject
import org.koin.core.KoinComponent
import org.koin.core.inject

class FbStatsRepository(private val statsCacheRepository: StatsCacheRepository) : KoinComponent {

    private val integrationStateRepository: IntegrationStateRepository by inject()

    /**
     * Images get a URL built straight from the item id, while videos need a Graph lookup of
     * permalink_url; singleOrError fails unless exactly one value is emitted.
     */
    fun getUrl(item: ShareItem): Single<String> = when (item.contentType) {
        ShareContentType.IMAGE -> Observable.just("https://www.facebook.com/photo.php?fbid=${item.id}")
        ShareContentType.VIDEO, ShareContentType.VIDEO_WITH_AUDIO -> GraphRequestRx
                .request("/${item.id}?fields=permalink_url")
                .map(PermalinkUrlMapper)
    }.singleOrError()

    /**
     * The per-metric counts are summed, for example likes 5 and comments 3 give 8. An empty list
     * of streams completes without a value, so the Maybe is empty. Any error from any stream is
     * replaced by an error summary.
     */
    fun getSummaryStats(item: ShareAndIntegrationItem): Maybe<SocialSummaryStat> = Observable
            .merge(getStatsObservable(item))
            .map(SocialStatAmountMapper)
            .reduce(SumCountsReducer)
            .map(SocialSummaryStatMapper)
            .onErrorReturn(ErrorSummaryStatMapper)

    /**
     * Groups and profiles yield likes and comments. Pages add shares. Every other type yields no
     * streams.
     */
    fun getStatsObservable(item: ShareAndIntegrationItem): List<Observable<SocialStat>> = when (item.socialIntegration.type) {
        SocialType.FB_GROUP, SocialType.FB -> listOf(getPostLikes(item), getPostComments(item))
        SocialType.FB_PAGE -> listOf(getPostLikes(item), getPostShares(item), getPostComments(item))
        else -> emptyList()
    }

    /**
     * The cached LIKES value wins; the server request runs only when the cache Maybe is empty.
     */
    private fun getPostLikes(socialItem: ShareAndIntegrationItem): Observable<SocialStat> = statsCacheRepository
            .getStatsFromCache(socialItem.shareItem, SocialStatType.LIKES)
            .switchIfEmpty(getPostLikesFromServer(socialItem))
            .toObservable()

    /**
     * With summary=true the response carries summary.total_count. A fresh count is cached before
     * errors are inspected, and singleElement turns the stream into a Maybe for switchIfEmpty.
     */
    private fun getPostLikesFromServer(socialItem: ShareAndIntegrationItem): Maybe<SocialStat> = GraphRequestRx
            .request("/${createPostId(socialItem)}/likes", Bundle().apply { putString("summary", "true") })
            .map(LikesCountMapper)
            .mapFbException()
            .map(LikesStatMapper)
            .doOnNext { stat -> statsCacheRepository.putStatsToCache(socialItem.shareItem, stat) }
            .checkIntegrationError(integrationStateRepository)
            .singleElement()

    private fun createPostId(shareItem: ShareAndIntegrationItem) = shareItem.shareItem.id

    /**
     * Shares skip the cache read and always query the server, using the composite id
     * integrationId_postId with fields=shares. The result is still written to the cache.
     */
    private fun getPostShares(socialItem: ShareAndIntegrationItem): Observable<SocialStat> = GraphRequestRx
            .request("/${socialItem.socialIntegration.id}_${createPostId(socialItem)}", Bundle().apply { putString("fields", "shares") })
            .map(SharesCountMapper)
            .mapFbException()
            .map(SharesStatMapper)
            .doOnNext { stat -> statsCacheRepository.putStatsToCache(socialItem.shareItem, stat) }

    private fun getPostComments(socialItem: ShareAndIntegrationItem): Observable<SocialStat> = statsCacheRepository
            .getStatsFromCache(socialItem.shareItem, SocialStatType.COMMENTS)
            .switchIfEmpty(getPostCommentsFromServer(socialItem))
            .toObservable()

    /**
     * Mirrors the likes path for COMMENTS: cache write on success, integration recheck on a
     * disconnect error.
     */
    private fun getPostCommentsFromServer(socialItem: ShareAndIntegrationItem): Maybe<SocialStat> = GraphRequestRx
            .request("/${createPostId(socialItem)}/comments", Bundle().apply { putString("summary", "true") })
            .map(CommentsCountMapper)
            .mapFbException()
            .map(CommentsStatMapper)
            .doOnNext { stat -> statsCacheRepository.putStatsToCache(socialItem.shareItem, stat) }
            .checkIntegrationError(integrationStateRepository)
            .singleElement()

    private object PermalinkUrlMapper : Function<JSONObject, String> {
        override fun apply(it: JSONObject) = "https://www.facebook.com/" + it.getString("permalink_url")
    }

    private object LikesCountMapper : Function<JSONObject, Int> {
        /**
         * getJSONObject and getInt throw when a key is absent, which surfaces as a stream error
         * and ends in the error summary.
         */
        override fun apply(it: JSONObject) = it.getJSONObject("summary").getInt("total_count")
    }

    private object CommentsCountMapper : Function<JSONObject, Int> {
        override fun apply(it: JSONObject) = it.getJSONObject("summary").getInt("total_count")
    }

    private object LikesStatMapper : Function<Int, SocialStat> {
        override fun apply(it: Int) = SocialStat(SocialStatType.LIKES, it)
    }

    private object CommentsStatMapper : Function<Int, SocialStat> {
        override fun apply(it: Int) = SocialStat(SocialStatType.COMMENTS, it)
    }

    private object SharesCountMapper : Function<JSONObject, Int> {
        /**
         * A post with no shares object, or no count inside it, counts as 0 rather than failing.
         */
        override fun apply(it: JSONObject): Int = if (it.has("shares") && it.getJSONObject("shares").has("count"))
            it.getJSONObject("shares").getInt("count")
        else
            0
    }

    private object SharesStatMapper : Function<Int, SocialStat> {
        override fun apply(it: Int) = SocialStat(SocialStatType.SHARE, it)
    }

    private object SocialStatAmountMapper : Function<SocialStat, Int> {
        override fun apply(it: SocialStat) = it.amount
    }

    private object SumCountsReducer : BiFunction<Int, Int, Int> {
        override fun apply(t1: Int, t2: Int) = t1 + t2
    }

    private object SocialSummaryStatMapper : Function<Int, SocialSummaryStat> {
        /**
         * The summary is always tagged SocialType.FB, whether the integration is a page, group or
         * profile.
         */
        override fun apply(it: Int) = SocialSummaryStat(SocialType.FB, it)
    }

    private object ErrorSummaryStatMapper : Function<Throwable, SocialSummaryStat> {
        /**
         * The throwable is ignored; every failure yields the same error summary.
         */
        override fun apply(it: Throwable) = SocialSummaryStat.errorStats(SocialType.FB)
    }
}

/**
 * Side effect only: the error still propagates to downstream subscribers after the recheck
 * request.
 */
fun <T> Observable<T>.checkIntegrationError(integrationStateRepository: IntegrationStateRepository) =
        doOnError {
            if (it is IntegrationProbablyDisconnectedException) {
                integrationStateRepository.shouldCheckState()
            }
        }

/**
 * Swaps only the error type, so downstream sees RemovedPostException in place of the Facebook
 * error and the stream still terminates with an error.
 */
fun <T> Observable<T>.mapFbException(): Observable<T> {
    return onErrorResumeNext { ex: Throwable ->
        Observable.error<T>(when {
            isFbPostRemoved(ex) -> RemovedPostException()
            else -> ex
        })
    }
}

fun <T> Single<T>.checkIntegrationError(integrationStateRepository: IntegrationStateRepository) =
        doOnError {
            if (it is IntegrationProbablyDisconnectedException) {
                integrationStateRepository.shouldCheckState()
            }
        }

/**
 * An HTTP 400 status combined with Graph error code 100 is treated as a removed post.
 */
private fun isFbPostRemoved(ex: Throwable) = ex is FacebookServiceException &&
        ex.requestError.requestStatusCode == 400 && ex.requestError.errorCode == 100
