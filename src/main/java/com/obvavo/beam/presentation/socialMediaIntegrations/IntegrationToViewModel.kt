/*
 * Maps a stored SocialIntegration to the connected view model the list shows, copying its key,
 * type, name and image URL in that order. The presenter applies it to each integration after the
 * stored list is flattened into single emissions.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationConnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationViewModel

import io.reactivex.functions.Function

internal object IntegrationToViewModel : Function<SocialIntegration, SocialIntegrationViewModel> {
    override fun apply(integration: SocialIntegration): SocialIntegrationViewModel =
            SocialIntegrationConnectedViewModel(
                    integration.key,
                    integration.type,
                    integration.name,
                    integration.imgUrl
            )
}
