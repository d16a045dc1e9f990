/*
 * Reduces the list of social integrations to its size, which becomes the integrations count
 * property.
 */
package com.obvavo.beam.repositories

import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.functions.Function

internal object IntegrationCountMapper : Function<List<SocialIntegration>, Int> {
    override fun apply(it: List<SocialIntegration>) = it.size
}
