/*
 * Links the error-details view, which displays the failed integrations and can close itself, with
 * a presenter that handles the retry tap.
 */
package com.obvavo.beam.presentation.share.upload.error

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.presentation.share.upload.UploadContract

interface UploadErrorContract {

    interface View : MvpView<Presenter> {
        fun showIntegrations(integrations: List<UploadContract.SocialIntegrationWithError>)

        fun close()
    }

    interface Presenter : MvpPresenter<View> {
        fun onTryAgainClick()
    }
}
