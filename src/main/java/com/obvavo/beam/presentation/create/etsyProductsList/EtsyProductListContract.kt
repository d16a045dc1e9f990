/*
 * Sets out how the Etsy product list view and its presenter talk to each other. The presenter
 * drives loading and products through View, and the screen asks for pages, clicks and the
 * placeholder through Presenter.
 */
package com.obvavo.beam.presentation.create.etsyProductsList

import com.obvavo.beam.models.local.Product
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import io.reactivex.disposables.Disposable

interface EtsyProductListContract {

    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()

        /**
         * addProducts appends the next page, while showProducts replaces the list. maxCount is the
         * total count the listings response reports.
         */
        fun addProducts(products: List<Product>, maxCount: Int)
        fun showProducts(products: List<Product>, maxCount: Int)
    }

    interface Presenter : MvpPresenter<View> {
        fun loadPage(): Disposable
        fun onProductClicked(item: Product)
        fun getImagePlaceholder(): String
    }
}
