/*
 * Contract between the integration selection screen and its presenter: the view renders the list,
 * opens sharing with a bundle or closes; the presenter reports the done state and handles clicks.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.os.Bundle
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface SelectIntegrationsContract {

    interface View : MvpView<Presenter> {

        fun showSocialIntegrationItems(items: List<SocialIntegration>)

        fun openShare(contentIntegrationsBundle: Bundle)

        fun finish()
    }

    interface Presenter : MvpPresenter<View> {

        fun isDoneEnabled(): Boolean

        fun socialIntegrationClick(item: SocialIntegration)

        fun manageSocialMediaClick()

        fun doneClick()
    }
}
