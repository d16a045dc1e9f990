/*
 * Pairs the products page view and its presenter: the presenter loads funnel products, handles
 * product clicks and supplies a placeholder image URL, while the view switches between loader,
 * error state and product list.
 */
package com.obvavo.beam.presentation.editor.products

import com.obvavo.beam.models.gr.ProductVariant
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ProductsPageContract {
    interface View : MvpView<Presenter> {
        fun showProducts(products: List<ProductVariant>)

        fun showLoader()

        fun showErrorState()

        fun hideLoader()
    }

    interface Presenter : MvpPresenter<View> {
        fun downloadFunnelProducts()

        fun onProductClick(product: ProductVariant)

        fun getProductPlaceholder(): String
    }
}
