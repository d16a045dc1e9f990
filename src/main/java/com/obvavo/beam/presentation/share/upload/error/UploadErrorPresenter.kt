/*
 * Reads the failed integrations from the launch extras on bind and hands them to the view. On
 * retry it logs an analytics event and checks the network. It closes the view only when that check
 * succeeds; otherwise the view shows the error and stays open. The screen name passed to the base
 * class tags this screen's analytics.
 */
package com.obvavo.beam.presentation.share.upload.error

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.share.upload.UploadContract
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName

class UploadErrorPresenter(
        private val networkStateRepository: NetworkStateRepository,
        private val analyticsRepository: AnalyticsRepository)
    : BaseAnalyticsPresenter<UploadErrorContract.View>(analyticsRepository, ScreenName.ERROR_DETAILS), UploadErrorContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // The list is read under INTEGRATIONS_KEY, so the launcher must store it with that same
        // key.
        val integrations = extras!!.getSerializable(INTEGRATIONS_KEY) as List<UploadContract.SocialIntegrationWithError>

        view.showIntegrations(integrations)
    }

    override fun onTryAgainClick() {
        // The event is logged before the network check, so it is recorded even when the device is
        // offline.
        analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.TRY_AGAIN)
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe(view::close, view::handleErrorAndShowAlert)
                .register(this)
    }

    companion object {
        /**
         * The launcher and this presenter share this key for the integrations extra.
         */
        const val INTEGRATIONS_KEY = "integrations"
    }
}
