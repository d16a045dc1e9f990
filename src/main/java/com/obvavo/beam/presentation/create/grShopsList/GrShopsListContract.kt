/*
 * Pairs the shops-list view, which shows a loader, items or an empty state, with a presenter that
 * receives taps.
 */
package com.obvavo.beam.presentation.create.grShopsList

import com.obvavo.beam.models.local.ProductsSource
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface GrShopsListContract {
    interface View : MvpView<Presenter> {
        fun showItems(items: List<ProductsSource>)
        fun showLoader()
        fun hideLoader()
        /**
         * Called in place of showItems when no shops come back.
         */
        fun showEmptyScreen()
    }

    interface Presenter : MvpPresenter<View> {
        fun onGrShopClick(item: ProductsSource)
    }
}
