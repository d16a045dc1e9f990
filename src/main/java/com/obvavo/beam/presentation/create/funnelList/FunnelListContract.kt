/*
 * Pairs the funnel list view and presenter: the presenter drives the loader, the empty screen and
 * the item list, and the view reports funnel taps by id.
 */
package com.obvavo.beam.presentation.create.funnelList

import com.obvavo.beam.models.local.ProductsSource
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface FunnelListContract {

    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()
        fun hideLoaderOnResume()
        fun showEmptyScreen()
        fun showItems(items: List<ProductsSource>)
    }

    interface Presenter : MvpPresenter<View> {
        fun onFunnelClick(funnelId: String)
    }

}
