/*
 * Pairs the landing-page link screen with its presenter: the view switches between loading, item
 * and error states, and the presenter handles retry and page selection.
 */
package com.obvavo.beam.presentation.share.description.link

import com.obvavo.beam.models.gr.LandingPageUrl
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface LandingPagesLinkContract {

    interface View : MvpView<Presenter> {
        fun showLoader()
        fun showItems(items: List<LandingPageUrl>)
        fun showErrorState()
    }

    interface Presenter : MvpPresenter<View> {
        fun onRetryClick()
        fun onLandingPageClick(landingPage: LandingPageUrl)
    }
}
