/*
 * Receives the Int list emitted by the disconnected-integrations check and asks the view to show
 * its dialog for those values.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class DisconnectedIntegrationsFunction(private val view: ShareDetailsContract.View) : Consumer<List<Int>> {
    override fun accept(disconnectedIntegrations: List<Int>) {
        view.showDisconnectedIntegrationDialog(disconnectedIntegrations)
    }

}
