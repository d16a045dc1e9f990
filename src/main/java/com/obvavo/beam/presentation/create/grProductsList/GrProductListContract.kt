/*
 * The presenter side loads pages and handles clicks. The view side shows a loader, an error state,
 * the first page or appended pages.
 */
package com.obvavo.beam.presentation.create.grProductsList

import com.obvavo.beam.models.local.Product
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import io.reactivex.disposables.Disposable

interface GrProductListContract {
    interface View : MvpView<Presenter> {
        fun showLoader()
        fun showErrorState()
        fun showProducts(products: List<Product>, maxCount: Int)
        fun addProducts(products: List<Product>, maxCount: Int)
    }

    interface Presenter : MvpPresenter<View> {
        fun getImagePlaceholder(): String
        fun onProductClicked(item: Product)
        fun loadPage(): Disposable
    }
}
