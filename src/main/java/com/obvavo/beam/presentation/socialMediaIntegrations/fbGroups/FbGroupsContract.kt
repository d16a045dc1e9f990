/*
 * Pairs this screen's view and presenter: the presenter drives loading and the group list through
 * View, and View reports a tapped group through addGroupClicked.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface FbGroupsContract {

    interface View : MvpView<Presenter> {

        fun showLoader()

        fun hideLoader()

        fun showGroups(groups: List<SocialIntegration>)

    }

    interface Presenter : MvpPresenter<View> {

        fun addGroupClicked(item: SocialIntegration)

    }

}
