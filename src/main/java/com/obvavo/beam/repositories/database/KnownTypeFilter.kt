/*
 * Removes integrations whose type is UNKNOWN from a list, as a map step in the one-time read done
 * by IntegrationsRepository.get.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import io.reactivex.functions.Function

internal object KnownTypeFilter : Function<List<SocialIntegration>, List<SocialIntegration>> {
    override fun apply(it: List<SocialIntegration>): List<SocialIntegration> {
        return it.filter { it.type != SocialType.UNKNOWN }
    }

}
