/*
 * Copies the published count and last publish time into PublishedStats, using 0 when
 * lastPublishedAt is null.
 */
package com.obvavo.beam.repositories

import com.obvavo.beam.models.user.UserUsage
import io.reactivex.functions.Function

internal object UserUsageToPublishedStatsMapper : Function<UserUsage, PublishedStats> {
    override fun apply(it: UserUsage) = PublishedStats(it.publishedAdded, it.lastPublishedAt ?: 0L)
}
