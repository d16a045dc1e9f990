/*
 * Returns the list itself as an Iterable, so flattenAsObservable emits each integration
 * separately.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import com.obvavo.beam.models.database.SocialIntegration

import io.reactivex.functions.Function

internal object IntegrationsToIterable : Function<List<SocialIntegration>, Iterable<SocialIntegration>> {
    override fun apply(integrations: List<SocialIntegration>): Iterable<SocialIntegration> = integrations
}
