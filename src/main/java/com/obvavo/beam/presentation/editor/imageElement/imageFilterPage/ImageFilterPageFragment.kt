/*
 * Shows a three-column grid of filter previews for one image, with a plain "normal" cell first and
 * then one cell per filter name from the presenter. updateData stores the image URI and fills the
 * adapter; the cell binders and click handlers read that URI, so updateData must run before any
 * cell is bound or clicked. Clicks go to the presenter, whose selectedFilterName decides which
 * cell shows its selected container. After a selection changes, refreshView rebinds every cell.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageFilterPage

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glide
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.tools.SimpleStableIdAdapter

import kotlinx.android.synthetic.main.fragment_simple_fixed_recyclerview.*

import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.viewinjector.IViewInjector

import org.koin.android.ext.android.getKoin

class ImageFilterPageFragment :
    BaseFragment<ImageFilterPageContract.View, ImageFilterPageContract.Presenter>(),
    ImageFilterPageContract.View {

    override val layoutId: Int? = R.layout.fragment_simple_fixed_recyclerview

    /**
     * Only updateData sets this; the click handlers use !!, so they need updateData to have run
     * first.
     */
    var imageUri: Uri? = null

    private val adapter: SimpleStableIdAdapter = SlimAdapter.create(SimpleStableIdAdapter::class.java)

    override fun onViewBound() {
        recyclerViewItems.layoutManager = GridLayoutManager(activity, 3)
        // Reads the host activity's bottomSheet view, so onViewBound must run while the fragment
        // is attached to an activity.
        recyclerViewItems.bottomSheet = activity!!.findViewById<ConstraintLayout>(R.id.bottomSheet)

        // The NoFilter item stands for the unfiltered image; isSelectedFilter(null) is true when
        // the presenter's selectedFilterName is null.
        adapter.register<NoFilter>(R.layout.item_image_filter) { filter, injector ->

            injector
                .glideLoad(R.id.pic, imageUri.toString(), R.drawable.ic_placeholder_image) {
                    centerCrop()
                }
                .text(R.id.filter_name, R.string.normal)
                .text(R.id.selected_filter_name, R.string.normal)
                .visibility(R.id.selected_container, if (isSelectedFilter(null)) View.VISIBLE else View.GONE)
                .visibility(R.id.name_container, if (isSelectedFilter(null)) View.GONE else View.VISIBLE)
                .clicked(R.id.pic) {
                    presenter.onNormalSelect(imageUri!!)
                }
        }

        // String items are filter names, and the presenter turns each one into a transformation
        // that runs before CenterCrop.
        adapter.register<String>(R.layout.item_image_filter) { filterName, injector: IViewInjector<*> ->
            injector
                .with<ImageView>(R.id.pic) { view ->
                    // The parent's tag remembers which filter/image pair is already rendered
                    val tag = "$filterName $imageUri"

                    if ((view.parent as? View)?.tag != tag) {
                        view.context.glide
                            .asBitmap()
                            .load(imageUri)
                            .apply(
                                RequestOptions().transforms(
                                    presenter.getFilterTransformation(filterName),
                                    CenterCrop()
                                ).dontAnimate()
                            )
                            .listener(object : RequestListener<Bitmap> {
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    // Returning false lets Glide handle the failure as usual; the
                                    // tag stays unset, so the next bind tries again.
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Bitmap?,
                                    model: Any?,
                                    target: Target<Bitmap>?,
                                    dataSource: DataSource?,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    (view.parent as? View)?.tag = tag
                                    // The tag is set only after a successful load; returning false
                                    // still lets Glide put the bitmap into the view.
                                    return false
                                }
                            })
                            .into(view)
                    }
                }
                .text(R.id.filter_name, filterName)
                .text(R.id.selected_filter_name, filterName)
                .visibility(R.id.selected_container, if (isSelectedFilter(filterName)) View.VISIBLE else View.GONE)
                .visibility(R.id.name_container, if (isSelectedFilter(filterName)) View.GONE else View.VISIBLE)
                .clicked(R.id.pic) {
                    presenter.onFilterSelect(filterName, imageUri!!)
                }
        }

        adapter.attachTo(recyclerViewItems)
    }

    override fun updateData(imageUri: Uri) {
        this.imageUri = imageUri

        // NoFilter always comes first, followed by the presenter's filter names, and the whole
        // list is replaced.
        adapter.updateData(arrayListOf(NoFilter()) + presenter.filtersList)
    }

    override fun refreshView() {
        // Rebinds every cell so the selected and name containers are worked out again; filtered
        // previews skip reloading through their tags.
        adapter.notifyDataSetChanged()
    }

    /**
     * Compares as strings: NoFilter passes null and matches a null selection, and a filter name
     * matches only the same name.
     */
    private fun isSelectedFilter(filterName: Any?): Boolean = presenter.selectedFilterName == filterName?.toString()

    override val presenter: ImageFilterPageContract.Presenter by lazy { getKoin().get<ImageFilterPageContract.Presenter>() }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class NoFilter {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return javaClass == other?.javaClass
        }

        /**
         * Every NoFilter equals every other, so the constant hash keeps equals and hashCode
         * consistent across the new instance each updateData creates.
         */
        override fun hashCode(): Int = -123

        override fun toString(): String = "NoFilter"
    }

}
