/*
 * Declares both sides of the Etsy integration screen. The presenter drives the view's loader,
 * empty state and shop display, and the view reports the add and remove taps back to it.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface EtsyIntegrationContract {
    interface View : MvpView<Presenter> {
        fun showLoader()

        fun hideLoader()

        fun showEmptyScreen()

        fun showShop(name: String, iconUrl: String?)
    }

    interface Presenter : MvpPresenter<View> {
        fun onAddShopClick()

        fun onRemoveIntegrationClick()
    }
}
