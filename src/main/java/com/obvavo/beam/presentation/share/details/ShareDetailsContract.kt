/*
 * Defines the view and presenter contract for the share details screen. The presenter receives
 * user actions such as share, save to photo, save draft, exit and description focus. It drives the
 * view through loader toggles, dialogs, the integration list, description fields and navigation to
 * the share fragment. The view's loadAnimation returns a Completable that the presenter can
 * subscribe to. onPlayerLoaded is the presenter-side entry point for when the player is ready.
 */
package com.obvavo.beam.presentation.share.details

import android.os.Bundle
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.bodymovin.models.Animation
import io.reactivex.Completable

interface ShareDetailsContract {

    interface View : MvpView<Presenter> {
        fun displaySettingsDialog()
        fun setBeamSize(width: Int, height: Int)
        fun showIntegrations(items: List<SocialIntegration>)
        fun showDisconnectedIntegrationDialog(integrationsNameRes: List<Int>)
        fun openShareFragment(bundle: Bundle)
        var description: String
        var name: String
        var descriptionText: String

        fun loadAnimation(animation: Animation): Completable
        fun hideLoader()
        fun showLoader()
        fun showDialogWithStayOrContinue(messageRes: Int)
        /**
         * The default empty lambda lets callers show the dialog without supplying a dismiss
         * action.
         */
        fun showDescriptionInfoDialog(onDismissClick: () -> Unit = {})
        fun setAddIntegrationButtonVisible(visible: Boolean)
    }

    interface Presenter : MvpPresenter<View> {
        fun saveToGr()
        fun saveToPhoto()
        fun exit()
        fun onSocialSelectClick()
        val shouldShowSaveToGr: Boolean
        fun onShareClick()
        fun onDescriptionFocused()
        fun stayAndContinue()
        fun onPlayerLoaded()
        fun openSocialMediaIntegrations()
        fun onAddIntegrationsClick()
        fun onDescriptionInfoClick()
        fun saveDraft()
    }
}
