/*
 * Turns any failure, whatever its type, into the Twitter error summary, so getSummaryStats emits a
 * value instead of an error.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialSummaryStat

import io.reactivex.functions.Function

internal object ErrorToErrorStats : Function<Throwable, SocialSummaryStat> {
    override fun apply(it: Throwable): SocialSummaryStat = SocialSummaryStat.errorStats(SocialType.TWITTER)
}
