/*
 * Defines the two halves of the share-requirements screen. The view shows prompts about installing
 * or enabling Instagram or Facebook and about sharing without Wi-Fi. The presenter handles the
 * buttons in those prompts.
 */
package com.obvavo.beam.presentation.share

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ShareRequirementsContract {

    interface View : MvpView<Presenter> {

        fun showInstallInstagramAppDialog()

        fun showEnableInstagramAppDialog()

        fun showInstallFacebookAppDialog()

        fun showEnableFacebookAppDialog()

        fun showFacebookLiteInstalledAppDialog()

        fun showNoWifiCheck(shareSize: ShareSize)

        fun finish()
    }

    interface Presenter : MvpPresenter<View> {

        fun openInstagramPlayStore()

        fun openFacebookPlayStore()

        fun openInstagramSettings()

        fun openFacebookSettings()

        /**
         * The ShareSize is passed back unchanged from the no-Wi-Fi prompt.
         */
        fun onShareConfirmedClick(shareSize: ShareSize)

        fun onDialogCancel()

    }
}
