/*
 * Routes errors from the integrations observer to the view as a toast.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

internal class ErrorToastReference(private val view: SocialMediaIntegrationsContract.View) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        view.handleErrorAndShowToast(error)
    }
}
