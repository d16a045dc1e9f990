/*
 * Delivers the finished list of integration items to the view, as a success callback.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationViewModel

internal class ShowIntegrationItemsReference(private val view: SocialMediaIntegrationsContract.View) : (List<SocialIntegrationViewModel>) -> Unit {
    override fun invoke(items: List<SocialIntegrationViewModel>) {
        view.showSocialIntegrationItems(items)
    }
}
