/*
 * Pairs one social stat kind with its integer count.
 */
package com.obvavo.beam.models.stats

data class SocialStat(
        val type: SocialStatType,
        val amount: Int)
