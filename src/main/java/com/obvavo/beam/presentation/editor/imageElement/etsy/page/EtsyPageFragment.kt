/*
 * Shows Etsy images in a three-column grid and forwards taps to the injected presenter. After
 * binding, it builds the grid, wraps a SlimAdapter in a HookedRecyclerELEAdapter that also holds
 * loading and error views, then registers bindings for images and a leading search tile. Every
 * View method except showAddIntegration(true) goes through showState, which hides the integration
 * panel and sets the wrapper's current view.
 */
package com.obvavo.beam.presentation.editor.imageElement.etsy.page

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import kotlinx.android.synthetic.main.fragment_etsy_page.*
import kotlinx.android.synthetic.main.view_image_search_error.view.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class EtsyPageFragment : BaseFragment<EtsyPageContract.View, EtsyPageContract.Presenter>(), EtsyPageContract.View {
	
	override val layoutId: Int = R.layout.fragment_etsy_page
	
	/**
	 * Holds the real item list, the search tile plus images; recyclerELEAdapter wraps it rather
	 * than replacing it.
	 */
	private val adapter = SlimAdapter.create()
	private lateinit var gridLayoutManager:GridLayoutManager
	private lateinit var recyclerELEAdapter:HookedRecyclerELEAdapter
	
	override fun onViewBound() {
		manageEtsy.setOnClickListener { presenter.onManageClick() }
		
		// Order matters: the span lookup reads recyclerELEAdapter, which is only assigned in
		// setupAdapter, so both must run before the grid first lays out.
		setupRecyclerView()
		setupAdapter()
		registerInjectors()
	}
	
	private fun setupRecyclerView(){
		gridLayoutManager = GridLayoutManager(activity, 3)
		recyclerViewItems.layoutManager = gridLayoutManager
		recyclerViewItems.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)
		// Items take a single cell in the normal view; loading and error views span the whole row
		gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
			override fun getSpanSize(position: Int): Int {
				// Example: in the normal state each cell spans 1 of 3 columns, giving three tiles
				// per row; the loading or error view spans all 3 columns and fills the row.
				return if(recyclerELEAdapter.currentView == RecyclerELEAdapter.VIEW_NORMAL){
					1
				} else {
					3
				}
			}
		}
	}
	
	private fun setupAdapter(){
		
		val loadingView = layoutInflater.inflate(R.layout.view_loading,recyclerViewItems,false)
		val retryView = layoutInflater.inflate(R.layout.view_image_search_error,recyclerViewItems,false)
		retryView.errorTextView.setText(R.string.etsy_error)
		// Retry reloads through the presenter; the view state changes only when the presenter
		// calls back.
		retryView.retry.setOnClickListener { presenter.downloadPhotos() }
		
		recyclerELEAdapter = HookedRecyclerELEAdapter(adapter,emptyView = null, loadingView = loadingView,errorView = retryView ,viewHolderClass = SlimViewHolder::class.java)
		recyclerViewItems.adapter = recyclerELEAdapter
	}
	
	private fun registerInjectors(){
		adapter.register<BaseImage>(R.layout.item_etsy_image) { data, injector ->
			injector
					.with<View>(R.id.imageImageView) {
						it.setBackgroundColor(data.color!!)
					}
					.glideLoad(R.id.imageImageView, data.thumbUrl) { centerCrop() }
					.clicked(R.id.imageImageView) {
						presenter.onImageClick(data)
					}
		}
		.register<Search>(R.layout.item_image_action) { data, injector ->
			injector
					.text(R.id.title,R.string.unsplash_search)
					.with<View>(R.id.imageImageView){
						(it as ImageView).apply {
							setImageResource(R.drawable.ic_search_unsplash)
							scaleType = ImageView.ScaleType.CENTER_INSIDE
						}
					}
					.clicked(R.id.container){
						presenter.onSearchClick()
					}
		}

	}
	
	override fun showAddIntegration(show: Boolean) {
		etsyIntegration.visibility = if(show) View.VISIBLE else View.GONE
		recyclerViewItems.visibility = if(show) View.GONE else View.VISIBLE
	}
	
	override fun showLoader() = showState(RecyclerELEAdapter.VIEW_LOADING)
	
	override fun showErrorState() = showState(RecyclerELEAdapter.VIEW_ERROR)
	
	override fun updateImages(imagesList: List<BaseImage>) {
		gridLayoutManager.spanCount = 3
		hideLoader()
		// The Search marker is always the first entry, so an empty result still shows the search
		// tile, and images fill the cells after it.
		adapter.updateData(listOf(Search) + imagesList)
	}
	
	override fun hideLoader() = showState(RecyclerELEAdapter.VIEW_NORMAL)
	
	private fun showState(newState:Int) {
		showAddIntegration(false)
		recyclerELEAdapter.currentView = newState
	}
	
	/**
	 * Singleton marker item bound to the search tile layout; the list holds it alongside BaseImage
	 * values.
	 */
	object Search
	
	override val presenter: EtsyPageContract.Presenter by inject()
	
}
