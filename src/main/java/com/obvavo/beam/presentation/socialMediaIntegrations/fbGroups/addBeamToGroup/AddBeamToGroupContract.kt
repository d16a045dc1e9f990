/*
 * Declares the view and presenter pair for the add-to-group screen. The view shows or hides a
 * loader and renders a group, while the presenter verifies the group or cancels.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface AddBeamToGroupContract {
    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()
        fun update(facebookGroup: SocialIntegration)
    }

    interface Presenter : MvpPresenter<View> {
        fun checkIsGroupAdded()
        fun cancel()
    }
}
