/*
 * Keeps fetched social stats in memory, keyed by post type, post id and stat type, with each entry
 * stamped with the time it was stored. putStatsToCache stores a stat, and getStatsFromCache emits
 * it only while that stamp falls inside a window that depends on the post's age. Otherwise it
 * completes empty so the caller can fetch the stat again.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.models.stats.SocialStatType
import io.reactivex.Maybe
import org.joda.time.DateTime

class StatsCacheRepository {
    val stats = mutableMapOf<StatsCacheItem, Pair<Long, SocialStat>>()

    /**
     * The check runs on each subscription; a missing or expired entry completes with no value, and
     * an expired entry stays in the map until overwritten.
     */
    fun getStatsFromCache(item: ShareItem, statsType: SocialStatType) = Maybe.create<SocialStat> {
        val cacheKey = createCacheKey(item, statsType)

        if (stats.containsKey(cacheKey)) {
            val cached = stats[cacheKey]!!

            if (isCacheValid(item, cached.first)) {
                it.onSuccess(cached.second)
                return@create
            }
        }

        it.onComplete()
    }

    fun putStatsToCache(item: ShareItem, stat: SocialStat) {
        stats[createCacheKey(item, stat.type)] = Pair(DateTime.now().millis, stat)
    }

    private fun createCacheKey(item: ShareItem, statsType: SocialStatType) =
            StatsCacheItem(item.socialType, item.id, statsType)

    // The more recently the item was published, the shorter its cached stats stay valid
    private fun isCacheValid(item: ShareItem, cacheInsertDate: Long): Boolean {
        val now = DateTime.now().millis
        val diff = now - item.publishedAt

        val validInterval = when {
            diff <= INTERVAL_1_HOUR -> INTERVAL_5_SEC
            now - item.publishedAt <= INTERVAL_2_DAYS -> INTERVAL_10_MIN
            else -> INTERVAL_1_HOUR
        }

        // Example: a post published 30 minutes ago gets a 5-second window, so an entry stamped 6
        // seconds ago is stale; a post three days old keeps its entry for an hour.
        return (cacheInsertDate + validInterval) >= now
    }

    companion object {
        private const val INTERVAL_5_SEC = 5_000L
        private const val INTERVAL_10_MIN = 10_000L * 60L
        private const val INTERVAL_1_HOUR = 60_000L * 60L
        private const val INTERVAL_2_DAYS = 48 * INTERVAL_1_HOUR
    }
}
