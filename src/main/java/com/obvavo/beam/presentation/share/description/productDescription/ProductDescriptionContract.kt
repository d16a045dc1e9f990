/*
 * Defines the MVP pair for picking a product description. The presenter moves the view between
 * loading, item list and error states, and receives item taps and retry taps.
 */
package com.obvavo.beam.presentation.share.description.productDescription

import com.obvavo.beam.models.gr.ProductVariant
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ProductDescriptionContract {

    interface View : MvpView<Presenter> {

        fun showItems(items: List<ProductVariant>)

        fun showLoader()

        fun showErrorState()

    }

    interface Presenter : MvpPresenter<View> {

        fun onDescriptionClicked(product: ProductVariant)

        fun onRetryClick()

    }

}
