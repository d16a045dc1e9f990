/*
 * Defines how the marketing slogan screen and its presenter talk: the view shows a loader or a
 * slogan list and can hide its back arrow, and the presenter handles slogan taps.
 */
package com.obvavo.beam.presentation.share.description.marketingSlogan

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface MarketingSloganContract {
    interface View : MvpView<Presenter> {
        fun showItems(items: List<String>)
        fun showLoader()
        fun hideBackArrow()
    }

    interface Presenter : MvpPresenter<View> {
        fun onSloganClicked(marketingSlogan: String)
    }
}
