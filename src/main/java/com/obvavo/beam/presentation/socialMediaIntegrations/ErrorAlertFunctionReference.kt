/*
 * Passes connect-flow errors to the view, which handles each one and shows an alert.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

internal class ErrorAlertFunctionReference(private val view: SocialMediaIntegrationsContract.View) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        view.handleErrorAndShowAlert(error)
    }
}
