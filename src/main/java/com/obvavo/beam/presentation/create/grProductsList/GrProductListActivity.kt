/*
 * Screen that lists the products of one shop. It takes list display and paging from
 * ProductsListActivity and hands clicks, the image placeholder and page loading to an injected
 * presenter.
 */
package com.obvavo.beam.presentation.create.grProductsList

import com.obvavo.beam.R
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.presentation.create.productsList.ProductsListActivity
import io.reactivex.disposables.Disposable
import org.koin.android.ext.android.inject

class GrProductListActivity : ProductsListActivity<GrProductListContract.View, GrProductListContract.Presenter>(),
    GrProductListContract.View {

    /**
     * Koin resolves the presenter lazily on first access.
     */
    override val presenter by inject<GrProductListContract.Presenter>()

    override val emptyTextRes: Int = R.string.no_gr_products

    override fun onProductClicked(item: Product) = presenter.onProductClicked(item)

    override fun getImagePlaceholder(): String = presenter.getImagePlaceholder()

    override fun loadPage(): Disposable = presenter.loadPage()
}
