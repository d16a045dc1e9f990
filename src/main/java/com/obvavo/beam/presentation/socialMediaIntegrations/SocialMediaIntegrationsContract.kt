/*
 * Defines the MVP contract for the social media integrations screen: the presenter reports the
 * Done state and receives connect and disconnect taps, and the view renders items, navigation and
 * dialogs. Disconnecting takes two steps: disconnectClick handles the tap, and disconnect is the
 * confirmed action, called from the view's dialog.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationConnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationUnconnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationViewModel

interface SocialMediaIntegrationsContract {
    interface Presenter : MvpPresenter<View> {
        /**
         * Queried each time the options menu is built.
         */
        fun isDoneEnabled(): Boolean
        fun disconnectClick(item: SocialIntegrationConnectedViewModel)
        fun disconnect(item: SocialIntegrationConnectedViewModel)
        fun connectClick(item: SocialIntegrationUnconnectedViewModel)
    }

    interface View : MvpView<Presenter> {
        fun showDoneButton(show: Boolean)
        fun showSocialIntegrationItems(items: List<SocialIntegrationViewModel>)
        fun showFbGroupList()
        fun showFbPageList()
        fun showDoYouWantDisconnectDialog(item: SocialIntegrationConnectedViewModel)
    }

}
