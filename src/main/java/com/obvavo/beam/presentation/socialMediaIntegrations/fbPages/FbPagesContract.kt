/*
 * Pairs a view that receives the pages to display with a presenter that receives the page the user
 * picks.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.fbPages

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

/**
 * MVP contract for the Facebook pages screen.
 */
interface FbPagesContract {

    interface View : MvpView<Presenter> {
        fun showPages(pages: MutableList<SocialIntegration>)
    }

    interface Presenter : MvpPresenter<View> {
        /**
         * Receives the row that was tapped in the list.
         */
        fun addPage(item: SocialIntegration)
    }
}
