/*
 * Extracts the numeric amount of a stat so the amounts can be summed.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.stats.SocialStat

import io.reactivex.functions.Function

internal object StatToAmount : Function<SocialStat, Int> {
    override fun apply(it: SocialStat): Int = it.amount
}
