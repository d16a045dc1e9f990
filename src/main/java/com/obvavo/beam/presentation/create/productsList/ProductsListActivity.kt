/*
 * Base screen that shows products in a two-column staggered grid and loads more pages as the user
 * scrolls. onViewBound wires the layout manager, spacing, row binding and a scroll listener. The
 * listener calls the subclass's loadPage when the end of the list is near. showProducts replaces
 * the list with a first page, and addProducts appends later pages. The Disposable returned by
 * loadPage marks a load as running, and maxCount, taken from each response's total, stops further
 * requests.
 */
package com.obvavo.beam.presentation.create.productsList

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.models.local.Product
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.tools.SpacesItemDecoration
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import kotlinx.android.synthetic.main.activity_products_list.*

abstract class ProductsListActivity<VIEW, PRESENTER> : BaseActivity<VIEW, PRESENTER>()
        where VIEW : MvpView<PRESENTER>, PRESENTER : MvpPresenter<VIEW> {

    override val layoutId =  R.layout.activity_products_list

    // The adapter reports stable ids, so rows keep their identity when updateData swaps in a
    // longer list.
    private val adapter = ProductAdapter()

    // Lazy because Activity resources cannot be read during field initialisation, before the
    // context is attached.
    private val spacingDecoration by lazy {
        SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.card_margin))
    }

    // Starts disposed so the first scroll check sees no load running. Each loadPage result
    // replaces it.
    private var pageLoadDisposable: Disposable = Disposables.disposed()
    // Reused buffer for findLastVisibleItemPositions, with one slot per span for the two columns.
    private val lastVisibleItems = IntArray(2)
    // Total reported by the last response. It stays unlimited until then, so paging is never
    // blocked before the first page.
    private var maxCount = Int.MAX_VALUE

    override fun onViewBound() {
        setupActionBar(R.string.select_product)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        productsList.layoutManager = layoutManager
        productsList.addItemDecoration(spacingDecoration)
        adapter
                .register(R.layout.item_product) { product: Product, injector ->
                    injector
                            .text(R.id.nameView, product.name)
                            .text(R.id.priceView, product.price)
                            .glideLoad(R.id.imageView, product.thumbnailUrl ?: getImagePlaceholder())
                            .with(R.id.imageView, ProductImageRatioAction(product))
                            .clicked(R.id.itemView) { onProductClicked(product) }
                }.attachTo(productsList)

        productsList.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        // Only the first column's last visible position is used.
                        val lastVisiblePosition = layoutManager.findLastVisibleItemPositions(lastVisibleItems)[0]
                        // Request the next page when the end of the list is near and no load is running
                        if (layoutManager.itemCount > 0 && pageLoadDisposable.isDisposed &&
                                (layoutManager.itemCount <= lastVisiblePosition + 6) &&
                                layoutManager.itemCount < maxCount) {
                            // Example with 20 items loaded: a last visible position of 14 gives 20
                            // <= 20, so a page is requested, while 13 gives 20 <= 19 and none is.
                            // The itemCount > 0 check means no page is requested before the first
                            // one has arrived.
                            pageLoadDisposable = loadPage()
                        }
                    }
                })

        emptyTextView.setText(emptyTextRes)
    }

    abstract fun onProductClicked(item: Product)
    abstract fun loadPage(): Disposable
    abstract fun getImagePlaceholder(): String
    protected abstract val emptyTextRes: Int

    fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    // Only hides the loader and leaves the current list and the empty text as they are.
    fun showErrorState() {
        hideLoader()
    }

    fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    // Replaces all data with a first page. A total of zero shows the empty text and any other
    // total hides it.
    fun showProducts(products: List<Product>, count: Int) {
        maxCount = count
        hideLoader()
        adapter.updateData(products)
        emptyTextView.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    // Appends to the current data without touching the loader or the empty text.
    fun addProducts(products: List<Product>, count: Int) {
        maxCount = count
        val oldData = adapter.data
        adapter.updateData(oldData.plus(products))
    }

    companion object
}
