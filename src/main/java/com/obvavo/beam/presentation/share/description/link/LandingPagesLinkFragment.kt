/*
 * Shows landing page URLs in a list wrapped by an adapter that switches between normal, empty,
 * loading and error views. onViewBound configures the list, builds the wrapper around the
 * SlimAdapter, and then registers how each LandingPageUrl row is bound. The presenter then picks
 * the visible state through showLoader, showItems and showErrorState. Row clicks and the error
 * view's retry button are passed back to the presenter.
 */
package com.obvavo.beam.presentation.share.description.link

import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.models.gr.LandingPageUrl
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.share.description.ShareDescriptionActivity
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.fragment_landing_pages_link.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class LandingPagesLinkFragment : BaseFragment<LandingPagesLinkContract.View, LandingPagesLinkContract.Presenter>(),
        LandingPagesLinkContract.View {

    override val presenter: LandingPagesLinkContract.Presenter by inject()
    override val layoutId = R.layout.fragment_landing_pages_link
    /**
     * Assigned only in setupAdapter. Calling any show method before onViewBound throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter
    /**
     * Holds the row data. The wrapper uses it for the normal content state.
     */
    private val adapter = SlimAdapter.create()

    override fun onViewBound() {
        setupRecyclerView()
        setupAdapter()
        registerItemInjector()
        // Both buttons cast the host to ShareDescriptionActivity, so any other host activity
        // causes a ClassCastException on click.
        back.setOnClickListener {
            (activity as ShareDescriptionActivity).onBackPressed()
        }
        done.setOnClickListener {
            (activity as ShareDescriptionActivity).showKeyboard()
        }
    }

    private fun setupRecyclerView() = recyclerViewItems.run {
        layoutManager = LinearLayoutManager(activity)
        // The list receives the activity's bottom sheet container. The !! throws if the fragment
        // is not attached to an activity.
        bottomSheet = activity!!.findViewById<FrameLayout>(R.id.bottomSheetFragmentView)
        addItemDecoration(HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.platinum)
                .sizeResId(R.dimen.divider)
                .build())
    }

    private fun setupAdapter() {
        val recyclerView = recyclerViewItems
        // State views are inflated against the list for layout params but are not attached,
        // leaving the wrapper adapter to place them.
        val emptyView = layoutInflater.inflate(R.layout.view_empty, recyclerView, false) as TextView
        emptyView.setText(R.string.no_landing_pages)
        val loadingView = layoutInflater.inflate(R.layout.view_loading, recyclerView, false)
        val errorView = layoutInflater.inflate(R.layout.view_image_search_error, recyclerView, false)
        errorView.findViewById<TextView>(R.id.errorTextView).setText(R.string.could_not_load_landing_pages_getresponse)
        errorView.findViewById<Button>(R.id.retry).setOnClickListener { presenter.onRetryClick() }
        // The wrapper receives the inner adapter, then the empty, loading and error views.
        recyclerELEAdapter = HookedRecyclerELEAdapter(adapter, emptyView, loadingView, errorView, SlimViewHolder::class.java)
        recyclerView.adapter = recyclerELEAdapter
    }

    private fun registerItemInjector() {
        adapter.register<LandingPageUrl>(R.layout.item_landing_page_link) { item, injector ->
            injector.text(R.id.typeView, getTypeLabel(item))
            injector.text(R.id.titleView, item.metaTitle)
            injector.text(R.id.urlView, item.url)
            injector.clicked(R.id.itemView) {
                presenter.onLandingPageClick(item)
            }
        }
    }

    /**
     * When both flags are set, the landing label wins. A URL of neither type throws while its row
     * is being bound.
     */
    private fun getTypeLabel(url: LandingPageUrl): Int {
        return when {
            url.isLandingsType -> R.string.landing_page
            url.isOfferType -> R.string.sales_page
            else -> throw IllegalStateException("Unsupported type")
        }
    }

    override fun showLoader() {
        // loading view
        showState(RecyclerELEAdapter.VIEW_LOADING)
    }

    private fun showState(state: Int) {
        recyclerELEAdapter.setCurrentView(state)
    }

    override fun showItems(items: List<LandingPageUrl>) {
        // An empty list only switches to the empty view. The inner adapter keeps its previous
        // items.
        if (items.isEmpty()) {
            // empty view
            showState(RecyclerELEAdapter.VIEW_EMPTY)
        } else {
            // Data is replaced before the switch to the normal view, so the content appears
            // already up to date.
            adapter.updateData(items)
            // content
            showState(RecyclerELEAdapter.VIEW_NORMAL)
        }
    }

    override fun showErrorState() {
        // error view
        showState(RecyclerELEAdapter.VIEW_ERROR)
    }
}
