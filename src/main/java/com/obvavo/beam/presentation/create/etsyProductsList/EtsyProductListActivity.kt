/*
 * Shows Etsy listings on the shared product-list screen. The screen calls on the injected
 * presenter for paging, item clicks and the image placeholder, and the presenter sends results
 * back through the View contract.
 */
package com.obvavo.beam.presentation.create.etsyProductsList

import com.obvavo.beam.R
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.presentation.create.productsList.ProductsListActivity
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

class EtsyProductListActivity : ProductsListActivity<EtsyProductListContract.View, EtsyProductListContract.Presenter>(),
    EtsyProductListContract.View {

    override val presenter: EtsyProductListContract.Presenter by inject()

    override val emptyTextRes: Int
        get() = R.string.no_etsy_products

    override fun onProductClicked(item: Product) {
        presenter.onProductClicked(item)
    }

    override fun getImagePlaceholder(): String {
        return presenter.getImagePlaceholder()
    }

    /**
     * Returns the presenter's Disposable, so the caller can cancel a page fetch that is still
     * running.
     */
    override fun loadPage(): Disposable {
        return presenter.loadPage()
    }
}
