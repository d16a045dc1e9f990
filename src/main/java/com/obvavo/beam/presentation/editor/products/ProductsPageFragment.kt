/*
 * Shows funnel product variants in a three-column grid by wrapping a SlimAdapter in a
 * HookedRecyclerELEAdapter that swaps between content, loading and error views. The presenter
 * drives those states through showLoader, showProducts and showErrorState. The error view's retry
 * button and each item click call back into the presenter, which decides what happens next.
 */
package com.obvavo.beam.presentation.editor.products

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.models.gr.ProductVariant
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.editor.products.ProductsPageContract.Presenter
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import kotlinx.android.synthetic.main.fragment_products_page.*
import kotlinx.android.synthetic.main.view_image_search_error.view.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class ProductsPageFragment : BaseFragment<ProductsPageContract.View, Presenter>(),
    ProductsPageContract.View {
    override val layoutId: Int = R.layout.fragment_products_page
    /**
     * Resolved lazily through Koin on first use.
     */
    override val presenter by inject<Presenter>()

    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Created with the fragment and wrapped later in setupAdapter; product lists are pushed into
     * this inner adapter, not the wrapper.
     */
    private val adapter = SlimAdapter.create()
    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter

    /**
     * Order matters. The span lookup reads recyclerELEAdapter, which is only assigned in
     * setupAdapter, so both must run before the grid first lays out.
     */
    override fun onViewBound() {
        setupRecyclerView()
        setupAdapter()
        registerItemInjector()
    }

    private fun setupAdapter() {
        // Inflated against the RecyclerView so layout params resolve, but not attached, because
        // the views are handed to the wrapper adapter instead.
        val loader = layoutInflater.inflate(
            R.layout.view_loading,
            productsRecyclerView,
            false
        )
        val error = layoutInflater.inflate(
            R.layout.view_image_search_error,
            productsRecyclerView,
            false
        ).apply {
            errorTextView.setText(R.string.funnel_product_error)
            // Retrying re-runs the download, which switches back to the loading view when the
            // request is subscribed.
            retry.setOnClickListener { presenter.downloadFunnelProducts() }
        }

        recyclerELEAdapter = HookedRecyclerELEAdapter(adapter, null, loader, error, SlimViewHolder::class.java)
        productsRecyclerView.adapter = recyclerELEAdapter
    }

    private fun setupRecyclerView() {
        gridLayoutManager = GridLayoutManager(activity, 3)
        productsRecyclerView.layoutManager = gridLayoutManager
        // Throws if the fragment is not attached to an activity at this point.
        productsRecyclerView.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Products fill one of three columns; loader and error views span the whole row
                return if (recyclerELEAdapter.currentView == RecyclerELEAdapter.VIEW_NORMAL) 1 else 3
            }
        }
    }

    private fun registerItemInjector() {
        adapter.register<ProductVariant>(R.layout.item_product_page) { data, injector ->
            with(injector) {
                // A variant with no images falls back to the placeholder URL from the presenter.
                val imageUrl = data.images.firstOrNull()?.src ?: presenter.getProductPlaceholder()

                glideLoad(R.id.image, imageUrl) { centerCrop() }
                    .text(R.id.productName, data.name)
                    .clicked(R.id.itemView) { presenter.onProductClick(data) }
            }
        }
    }

    override fun showProducts(products: List<ProductVariant>) {
        // Switching to the content view first makes the span lookup return 1 per item, so for
        // example 7 products lay out as rows of 3, 3 and 1.
        hideLoader()
        // Replaces the whole list rather than appending to it.
        adapter.updateData(products)
    }

    override fun showLoader() {
        // Loading view
        recyclerELEAdapter.currentView = RecyclerELEAdapter.VIEW_LOADING
    }

    override fun showErrorState() {
        // Error view
        recyclerELEAdapter.currentView = RecyclerELEAdapter.VIEW_ERROR
    }

    override fun hideLoader() {
        // Content view
        recyclerELEAdapter.currentView = RecyclerELEAdapter.VIEW_NORMAL
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
