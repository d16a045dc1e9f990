/*
 * Shows product variants in a list inside a wrapper adapter that switches between the normal,
 * empty, loading and error views. The list is built once when the view is bound. After that, the
 * injected presenter only changes the state, through showLoader, showItems or showErrorState. Taps
 * on items and on the retry button go to the presenter, while the back and done buttons call the
 * hosting ShareDescriptionActivity.
 */
package com.obvavo.beam.presentation.share.description.productDescription

import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.obvavo.beam.R
import com.obvavo.beam.models.gr.ProductVariant
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.share.description.ShareDescriptionActivity
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_product_descripition.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimInjector
import net.idik.lib.slimadapter.SlimViewHolder

import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class ProductDescriptionFragment: BaseFragment<ProductDescriptionContract.View, ProductDescriptionContract.Presenter>(), ProductDescriptionContract.View {

    override val layoutId = R.layout.fragment_product_descripition
    override val presenter: ProductDescriptionContract.Presenter by inject()

    /**
     * Inner adapter that holds the item data; recyclerELEAdapter wraps it and decides whether its
     * rows or a state view are displayed.
     */
    private val adapter = SlimAdapter.create()
    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter

    override fun onViewBound() {
        // Order matters: recyclerELEAdapter is lateinit and only assigned in setupAdapter, so
        // showState before that throws.
        setupRecyclerView()
        setupAdapter()
        registerItemInjector()
        // Both click handlers cast the host to ShareDescriptionActivity, so a click throws
        // ClassCastException if any other activity hosts this fragment.
        back.setOnClickListener {
            (activity as ShareDescriptionActivity).onBackPressed()
        }
        done.setOnClickListener {
            (activity as ShareDescriptionActivity).showKeyboard()
        }
    }

    // Sets up the list's layout manager, bottom sheet and dividers.
    private fun setupRecyclerView() {
        recyclerViewItems.layoutManager = LinearLayoutManager(activity)
        // activity!! throws if the fragment is detached; the bottom sheet is looked up in the host
        // activity's layout, not in the fragment's.
        recyclerViewItems.bottomSheet = activity!!.findViewById<FrameLayout>(R.id.bottomSheetFragmentView)
        recyclerViewItems.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(context).colorResId(R.color.platinum).sizeResId(R.dimen.divider).build())
    }

    // Wraps the item adapter with empty, loading and error views.
    private fun setupAdapter() {
        // Each state view is inflated against the list only for layout parameters and is left
        // unattached, so it can be handed to the wrapper adapter.
        val emptyView = layoutInflater.inflate(R.layout.view_empty, recyclerViewItems, false) as TextView
        emptyView.setText(R.string.none_of_your_products_have_desc)


        val loadingView = layoutInflater.inflate(R.layout.view_loading, recyclerViewItems, false)

        val errorView = layoutInflater.inflate(R.layout.view_image_search_error, recyclerViewItems, false)
        errorView.findViewById<TextView>(R.id.errorTextView).setText(R.string.could_not_load_products_getresponse)
        // Retry re-runs the load in the presenter, which shows the loader again before the new
        // result arrives.
        errorView.findViewById<Button>(R.id.retry).setOnClickListener {
            presenter.onRetryClick()
        }
        recyclerELEAdapter = HookedRecyclerELEAdapter(adapter, emptyView, loadingView, errorView, SlimViewHolder::class.java)
        recyclerViewItems.adapter = recyclerELEAdapter
    }

    private fun registerItemInjector() {
        // Binds each ProductVariant to item_product_description: its name goes into title and its
        // description into description, and tapping the row sends that variant to the presenter.
        adapter.register<ProductVariant>(R.layout.item_product_description, SlimInjector { data, injector ->
            injector.text(R.id.title, data.name)
                    .text(R.id.description, data.description)
                    .clicked(R.id.itemView) {
                        presenter.onDescriptionClicked(data)
                    }
        })
    }

    override fun showLoader() {
        // loading view
        showState(RecyclerELEAdapter.VIEW_LOADING)
    }

    private fun showState(state: Int){
        // setting currentView to one of the RecyclerELEAdapter constants switches which view the
        // wrapper displays.
        recyclerELEAdapter.currentView = state
    }

    override fun showItems(items: List<ProductVariant>) {
        // An empty list only switches to the empty view; the adapter keeps whatever data it had
        // from an earlier load.
        if(items.isEmpty()){
            // empty view
            showState(RecyclerELEAdapter.VIEW_EMPTY)
        }else{
            adapter.updateData(items)
            // data view
            showState(RecyclerELEAdapter.VIEW_NORMAL)
        }
    }

    override fun showErrorState() {
        // error view
        showState(RecyclerELEAdapter.VIEW_ERROR)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
