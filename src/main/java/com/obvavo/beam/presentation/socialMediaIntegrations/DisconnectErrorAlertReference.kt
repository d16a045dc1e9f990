/*
 * Adapts a Throwable callback so disconnect errors reach the view as a handled alert.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

internal class DisconnectErrorAlertReference(private val view: SocialMediaIntegrationsContract.View) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        view.handleErrorAndShowAlert(error)
    }
}
