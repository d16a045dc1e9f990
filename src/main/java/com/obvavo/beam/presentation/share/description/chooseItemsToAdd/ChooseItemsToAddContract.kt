/*
 * Contract for the add-items bottom sheet page: the presenter gets the clicked row's title and
 * answers by listing Link rows or opening one of three follow-up pages.
 */
package com.obvavo.beam.presentation.share.description.chooseItemsToAdd

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ChooseItemsToAddContract {
    interface View : MvpView<Presenter> {
        fun updateItems(items: List<Link>)
        fun openLandingPagesLinkPage()
        fun openProductDescriptionPage()
        fun openMarketingSloganPage()
    }

    interface Presenter : MvpPresenter<View> {
        fun onAddLinkClicked(title: Int)
    }
}
