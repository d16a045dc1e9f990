/*
 * Shows a toast through the view when loading the integration items fails.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

internal class LoadErrorToastReference(private val view: SocialMediaIntegrationsContract.View) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        view.handleErrorAndShowToast(error)
    }
}
