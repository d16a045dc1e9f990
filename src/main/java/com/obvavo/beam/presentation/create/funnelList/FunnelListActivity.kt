/*
 * Lists autofunnels through the shared products-source list screen, giving it this layout, title
 * and a Koin-injected presenter.
 */
package com.obvavo.beam.presentation.create.funnelList

import com.obvavo.beam.R
import com.obvavo.beam.models.local.ProductsSource
import com.obvavo.beam.presentation.create.productsList.ProductsSourceListActivity
import org.koin.android.ext.android.inject

class FunnelListActivity : ProductsSourceListActivity<FunnelListContract.View, FunnelListContract.Presenter>(), FunnelListContract.View {

    override val layoutId: Int = R.layout.activity_funnel_list
    override val presenter: FunnelListContract.Presenter by inject()

    override fun getTitleRes(): Int = R.string.autofunnels

    /**
     * A tap passes only the item's id, which the presenter uses as a funnel id.
     */
    override fun onProductsSourceClick(item: ProductsSource) {
           presenter.onFunnelClick(item.id)
    }

}
