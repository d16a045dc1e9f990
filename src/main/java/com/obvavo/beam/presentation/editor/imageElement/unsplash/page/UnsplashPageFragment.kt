/*
 * Shows Unsplash photos in a three-column grid whose content switches between loader, error and
 * normal states. SlimAdapter holds the data and binds each item by its type, while
 * HookedRecyclerELEAdapter wraps it and decides which state is displayed. The span lookup reads
 * that state, so the loader and error rows fill the full width. The presenter sets the state
 * through showLoader, showErrorState and updateImages. Image clicks, the search tile and retry all
 * send the user's actions back to the presenter.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.page

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.kc.unsplash.models.Photo
import kotlinx.android.synthetic.main.fragment_simple_fixed_recyclerview.*
import kotlinx.android.synthetic.main.view_image_search_error.view.*
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class UnsplashPageFragment :
    BaseFragment<UnsplashPageContract.View, UnsplashPageContract.Presenter>(),
    UnsplashPageContract.View {
    override val layoutId: Int = R.layout.fragment_simple_fixed_recyclerview
    override val presenter: UnsplashPageContract.Presenter by inject()

    /**
     * A marker item placed at the head of the data list, so SlimAdapter binds it with the search
     * tile layout instead of as a photo.
     */
    object Search

    private val adapter = SlimAdapter.create()
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter

    /**
     * Order matters: the span lookup set up first reads recyclerELEAdapter, which setupAdapter
     * assigns before the grid lays out any items.
     */
    override fun onViewBound() {
        setupRecyclerView()
        setupAdapter()
        registerInjectors()
    }

    private fun setupRecyclerView() {
        gridLayoutManager = GridLayoutManager(activity, 3)
        recyclerViewItems.layoutManager = gridLayoutManager
        // Requires the fragment to be attached, since activity is asserted non-null; the
        // bottomSheet view is looked up in the host activity's layout.
        recyclerViewItems.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Images take one column; loader and error views span the full row
            override fun getSpanSize(position: Int): Int {
                return if (recyclerELEAdapter.currentView == RecyclerELEAdapter.VIEW_NORMAL) 1 else 3
            }
        }
    }

    private fun setupAdapter() {
        val loadingView =
            layoutInflater.inflate(R.layout.view_loading, recyclerViewItems, false)
        val errorView =
            layoutInflater.inflate(R.layout.view_image_search_error, recyclerViewItems, false)
        // Retry runs the presenter's download again from the error view.
        errorView.retry.setOnClickListener { presenter.downloadPhotos() }
        recyclerELEAdapter = HookedRecyclerELEAdapter(
            adapter,
            null,
            loadingView,
            errorView,
            SlimViewHolder::class.java
        )
        recyclerViewItems.adapter = recyclerELEAdapter
    }

    private fun registerInjectors() {
        // Each register call ties a data type to a layout: Photo items use item_image and the
        // Search marker uses item_image_action.
        adapter
            .register(R.layout.item_image) { data: Photo, injector: IViewInjector<*> ->
                bindPhoto(data, injector)
            }
            .register(R.layout.item_image_action) { _: Search, injector: IViewInjector<*> ->
                bindSearch(injector)
            }
    }


    private fun bindPhoto(image: Photo, injector: IViewInjector<*>) {
        injector
            .glideLoad(R.id.image, image.urls.thumb, R.drawable.ic_placeholder_image) { centerCrop() }
            .clicked(R.id.image) { presenter.onImageClick(image) }
    }

    private fun bindSearch(injector: IViewInjector<*>) {
        // Reuses the image cell's ImageView to show a search icon. CENTER_INSIDE keeps the whole
        // icon visible without enlarging it. The click is bound to the container, so the whole
        // tile responds.
        injector
            .text(R.id.title, R.string.unsplash_search)
            .with<ImageView>(R.id.image) {
                it.setImageResource(R.drawable.ic_search_unsplash)
                it.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }
            .clicked(R.id.container) { presenter.onSearchClick() }
    }

    override fun showLoader() {
        // Any view other than VIEW_NORMAL makes every position span all three columns, so the loader
        // fills the row.
        recyclerELEAdapter.currentView = RecyclerELEAdapter.VIEW_LOADING
    }

    override fun showErrorState() {
        // As with the loader, the error view spans the full row because currentView is no longer
        // VIEW_NORMAL.
        recyclerELEAdapter.currentView = RecyclerELEAdapter.VIEW_ERROR
    }

    override fun updateImages(imagesList: List<Photo>) {
        // Resets the grid to three columns before switching back to normal content.
        gridLayoutManager.spanCount = 3
        recyclerELEAdapter.currentView = RecyclerELEAdapter.VIEW_NORMAL
        // Search always comes first. With 10 photos the list has 11 items, and at one span each
        // the first row holds the search tile plus two photos.
        adapter.updateData(listOf(Search) + imagesList)
    }

}
