/*
 * Shows the Gr shops list screen: it gives the shared products-source list activity its layout and
 * title, and passes item taps to a Koin-injected presenter.
 */
package com.obvavo.beam.presentation.create.grShopsList

import com.obvavo.beam.R
import com.obvavo.beam.models.local.ProductsSource
import com.obvavo.beam.presentation.create.productsList.ProductsSourceListActivity
import org.koin.android.ext.android.inject

class GrShopsListActivity : ProductsSourceListActivity<GrShopsListContract.View, GrShopsListContract.Presenter>(),
    GrShopsListContract.View {

    override val layoutId: Int = R.layout.activity_gr_shops_list

    override fun getTitleRes(): Int = R.string.gr_shops

    /**
     * Koin resolves this lazily on first access.
     */
    override val presenter: GrShopsListContract.Presenter by inject()

    override fun onProductsSourceClick(item: ProductsSource) {
        presenter.onGrShopClick(item)
    }
}
