/*
 * Data class used as a map key, so equality and hashing combine all three fields.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialStatType

data class StatsCacheItem(
        val shareItemType: SocialType,
        val shareItemId: String,
        val socialStatsType: SocialStatType
)
