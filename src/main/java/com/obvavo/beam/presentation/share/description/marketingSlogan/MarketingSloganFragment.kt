/*
 * Shows marketing slogan strings in a list inside the host activity's bottom sheet and forwards
 * taps to the presenter. onViewBound sets up the recycler and wraps the SlimAdapter in a
 * HookedRecyclerELEAdapter that carries separate empty and loading views. It then binds each row
 * so that a tap forwards its slogan. The presenter drives what is visible through showLoader and
 * showItems, which switch the wrapper between its loading, normal and empty states. The back and
 * done buttons cast the host to ShareDescriptionActivity, so the fragment only works inside that
 * activity.
 */
package com.obvavo.beam.presentation.share.description.marketingSlogan

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.share.description.ShareDescriptionActivity
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.obvavo.beam.view.BottomSheetBehaviorIssueFixRecyclerView
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class MarketingSloganFragment : BaseFragment<MarketingSloganContract.View, MarketingSloganContract.Presenter>(),
    MarketingSloganContract.View {
    /**
     * Holds the slogan rows. The recycler is given the wrapping recyclerELEAdapter, not this
     * adapter directly.
     */
    private val adapter = SlimAdapter.create()
    private lateinit var recyclerELEAdapter : HookedRecyclerELEAdapter

    override val presenter: MarketingSloganContract.Presenter by inject()
    override val layoutId: Int? = R.layout.fragment_marketing_slogans

    /**
     * setupAdapter sets the lateinit recyclerELEAdapter. showLoader and showItems throw if they run
     * before it.
     */
    override fun onViewBound() {
        setupRecyclerView()
        setupAdapter()
        registerItemInjector()
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // ShareDescriptionActivity.
        view!!.findViewById<ImageView>(R.id.back).setOnClickListener {
            (activity as ShareDescriptionActivity).onBackPressed()
        }
        view!!.findViewById<ImageView>(R.id.done).setOnClickListener {
            (activity as ShareDescriptionActivity).showKeyboard()
        }
    }

    override fun hideBackArrow() {
        view!!.findViewById<ImageView>(R.id.back).visibility = View.GONE
    }

    private fun setupRecyclerView() {
        val recyclerView = view!!.findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The bottom sheet view is looked up in the host activity, not the fragment.
        // requireActivity throws if the fragment is detached.
        recyclerView.bottomSheet = requireActivity().findViewById<FrameLayout>(R.id.bottomSheetFragmentView)
        recyclerView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context)
                .colorResId(R.color.platinum)
                .sizeResId(R.dimen.divider)
                .build()
        )
    }

    private fun setupAdapter() {
        val recyclerView = view!!.findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems)

        // Passing the recycler as parent with attachToRoot false gives the view the recycler's
        // layout params without adding it. The cast requires view_empty's root to be a TextView.
        val emptyView = layoutInflater.inflate(
            R.layout.view_empty,
            recyclerView,
            false
        ) as TextView

        emptyView.setText(R.string.there_are_no_marketing_slogans)

        val loadingView = layoutInflater.inflate(
            R.layout.view_loading,
            recyclerView,
            false
        )


        recyclerELEAdapter = HookedRecyclerELEAdapter(
            adapter,
            emptyView,
            loadingView,
            null,
            SlimViewHolder::class.java
        )

        recyclerView.adapter = recyclerELEAdapter

    }

    private fun registerItemInjector() {
        adapter
            .register<String>(R.layout.item_marketing_slogan){ marketingSlogan, injector ->
                injector
                    .text(R.id.text, marketingSlogan)
                    .clicked(R.id.itemView) {
                        // The lambda captures this row's slogan string, so the presenter receives
                        // the exact text that is shown.
                        presenter.onSloganClicked(marketingSlogan)
                    }
            }
    }

    override fun showLoader() =    setViewState(RecyclerELEAdapter.VIEW_LOADING)

    private fun setViewState(viewState: Int) {
        recyclerELEAdapter.setCurrentView(viewState)
    }

    /**
     * Data is updated before the state switches to normal, so the list never shows stale rows. An
     * empty list leaves the old data in place and only shows the empty view: [] gives VIEW_EMPTY,
     * while ["a"] updates the data and then gives VIEW_NORMAL.
     */
    override fun showItems(items: List<String>) {
        if (items.isNotEmpty()) {
            adapter.updateData(items)
            setViewState(RecyclerELEAdapter.VIEW_NORMAL)
        }   else {
            setViewState(RecyclerELEAdapter.VIEW_EMPTY)
        }
    }

}
