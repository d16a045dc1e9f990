/*
 * Wraps a summed count in a SocialSummaryStat tagged as Twitter; this is the last mapping step of
 * the summary pipeline.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialSummaryStat

import io.reactivex.functions.Function

internal object AmountToSummaryStat : Function<Int, SocialSummaryStat> {
    override fun apply(it: Int): SocialSummaryStat = SocialSummaryStat(
            SocialType.TWITTER, it
    )
}
