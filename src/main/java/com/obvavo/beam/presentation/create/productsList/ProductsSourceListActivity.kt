/*
 * Base screen listing products sources in a vertical list with dividers. Each row shows the name
 * and the formatted creation date with the source icon, and clicks go to the subclass. Callers
 * toggle the loader and empty views. hideLoaderOnResume delays hiding the loader until the
 * activity next resumes, through the hideOnResume flag checked in onResume.
 */
package com.obvavo.beam.presentation.create.productsList

import android.view.View
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.attachDefaultHorizontalDivider
import com.obvavo.beam.extensions.toDefaultFormat
import com.obvavo.beam.models.local.ProductsSource
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import kotlinx.android.synthetic.main.activity_products_source_list.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

abstract class ProductsSourceListActivity<VIEW, PRESENTER> : BaseActivity<VIEW, PRESENTER>()
        where VIEW : MvpView<PRESENTER>, PRESENTER: MvpPresenter<VIEW> {

    private val adapter = SlimAdapter.create()
    /**
     * Set by hideLoaderOnResume, then read and cleared by the next onResume, so the loader is
     * hidden once per request.
     */
    private var hideOnResume = false

    override fun onViewBound() {
        setupActionBar(getTitleRes())
        productsSourceView.layoutManager = LinearLayoutManager(this)
        productsSourceView.attachDefaultHorizontalDivider(adapter)
        adapter
                .register(R.layout.item_products_source) { source: ProductsSource, injector: IViewInjector<*> ->
                    injector
                            .clicked(R.id.item) { onProductsSourceClick(source) }
                            .text(R.id.name, source.name)
                            .text(R.id.date, source.createdOnDate.toDefaultFormat())
                            .with(R.id.date, ProductsSourceIconAction(source))
                }.attachTo(productsSourceView)

    }

    abstract fun onProductsSourceClick(item: ProductsSource)

    @StringRes
    protected abstract fun getTitleRes(): Int

    fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    fun hideLoaderOnResume() {
        hideOnResume = true
    }

    /**
     * If the flag was not set, resuming leaves the loader visibility unchanged.
     */
    override fun onResume() {
        super.onResume()
        if (hideOnResume) {
            hideLoader()
            hideOnResume = false
        }
    }

    /**
     * Replaces the whole list and does not touch the loader or the empty view.
     */
    fun showItems(items: List<ProductsSource>) {
        adapter.updateData(items)
    }

    /**
     * Only makes the empty view visible. Nothing here hides it again, even if showItems later
     * receives items.
     */
    fun showEmptyScreen() {
        productsSourceEmptyView.visibility = View.VISIBLE
    }
}
