/*
 * Shows a grid of gallery images in a bottom-sheet list, headed by Camera, Gallery and Crop action
 * tiles, and forwards every tap to the injected presenter. A SlimAdapter renders each item by its
 * data type, and a HookedRecyclerELEAdapter wraps it with a permission-denied footer. The
 * presenter switches the wrapper between its normal and error views through updateImages and
 * showPermissionDenied. The wrapper must exist before it is attached, so onViewBound builds it
 * first.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageSelectPage

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.glideLoad
import com.obvavo.beam.presentation.base.BaseFragment
import com.obvavo.beam.presentation.editor.EditorContract
import com.obvavo.beam.repositories.photos.GalleryImage
import com.obvavo.beam.tools.HookedRecyclerELEAdapter
import com.obvavo.beam.view.BottomSheetBehaviorIssueFixRecyclerView
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView
import java.io.File
import net.idik.lib.slimadapter.SlimAdapter
import net.idik.lib.slimadapter.SlimViewHolder
import net.idik.lib.slimadapter.viewinjector.IViewInjector
import org.koin.android.ext.android.inject
import xyz.cybersapien.recyclerele.RecyclerELEAdapter

class ImageSelectPageFragment
    : BaseFragment<ImageSelectPageContract.View, ImageSelectPageContract.Presenter>(),
    ImageSelectPageContract.View {

    // The layout must contain the recyclerViewItems list that onViewBound and
    // createPermissionDeniedAdapter look up.
    override val layoutId: Int = R.layout.fragment_simple_fixed_recyclerview

    // Koin resolves the presenter lazily, on first access.
    override val presenter by inject<ImageSelectPageContract.Presenter>()

    // Items are matched to layouts by their class, so each registered type below gets its own
    // binding.
    private val adapter = SlimAdapter.create()

    private lateinit var recyclerELEAdapter: HookedRecyclerELEAdapter

    // Camera, Gallery and Crop are singleton markers placed in the item list, so each one binds to
    // its own action tile.
    object Camera

    object Gallery

    object Crop

    private lateinit var gridLayoutManager: GridLayoutManager

    override fun onViewBound() {
        gridLayoutManager = GridLayoutManager(this.activity, 3)
        val recyclerView = this.requireView().findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems)
        recyclerView.layoutManager = gridLayoutManager
        // The list is linked to the activity's bottomSheet layout, so that layout must exist in
        // the host activity.
        this.requireView().findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems).bottomSheet = requireActivity().findViewById<ConstraintLayout>(R.id.bottomSheet)
        // This must run before the next line, because recyclerELEAdapter is lateinit and is only
        // assigned inside this call.
        createPermissionDeniedAdapter()
        this.requireView().findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems).adapter = recyclerELEAdapter
        adapter
            .register<GalleryImage>(R.layout.item_image) { data, injector ->
                injector.glideLoad(R.id.imageView, File(data.thumbnailUrl), R.drawable.ic_placeholder_image) { centerCrop() }
                    .clicked(R.id.imageView) {
                        // The tap passes the full image file, while the grid cell itself is loaded
                        // from the thumbnail path.
                        presenter.onImageSelect(File(data.imageUrl))
                    }
            }
            .register<Camera>(R.layout.item_image_action) { _, injector: IViewInjector<*> ->
                injector
                    .text(R.id.title, R.string.camera)
                    .with<ImageView>(R.id.imageView) {
                        it.setImageResource(R.drawable.ic_camera)
                        it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                    .clicked(R.id.container) {
                        presenter.onCameraClick()
                    }
            }
            .register<Gallery>(R.layout.item_image_action) { _, injector: IViewInjector<*> ->
                injector
                    .text(R.id.title, R.string.roll)
                    .with<ImageView>(R.id.imageView) {
                        it.setImageResource(R.drawable.ic_roll_camera)
                        it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                    .clicked(R.id.container) {
                        presenter.onGalleryClick()
                    }
            }
            .register<Crop>(R.layout.item_image_action) { _, injector: IViewInjector<*> ->
                injector
                    .text(R.id.title, R.string.crop)
                    .with<ImageView>(R.id.imageView) {
                        it.setImageResource(R.drawable.ic_crop)
                        it.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }
                    .clicked(R.id.container) {
                        presenter.onCropClick()
                    }
            }
    }

    private fun createPermissionDeniedAdapter() {
        val footer = layoutInflater.inflate(R.layout.view_permission_denied, this.requireView().findViewById<BottomSheetBehaviorIssueFixRecyclerView>(R.id.recyclerViewItems), false)
        // The footer's settings button reaches the presenter, which decides whether to call
        // showSettings.
        RxView.clicks(footer.findViewById<TextView>(R.id.deniedSettingsButton)).map(VoidToUnit).subscribe { presenter.onSettingsClick() }
        // The SlimAdapter is wrapped, so the list shows either its items or the footer, depending
        // on the current view set later.
        recyclerELEAdapter = HookedRecyclerELEAdapter(adapter, null, null, footer, SlimViewHolder::class.java)
    }

    override fun showSettings() {
        // Opens the system app-details screen for this package in a new task, where the user can
        // grant the denied permission.
        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
        (this.activity as? EditorContract.View)?.clearBottomSheet()
    }

    override fun showPermissionDenied() {
        // One column lets the single permission-denied view take the full width.
        gridLayoutManager.spanCount = 1
        // view type that shows the permission denied view
        recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_ERROR)
    }

    override fun updateImages(imagesList: List<GalleryImage>) {
        // Three columns are restored, in case an earlier denial set one.
        gridLayoutManager.spanCount = 3
        // view type that shows the adapter's items
        recyclerELEAdapter.setCurrentView(RecyclerELEAdapter.VIEW_NORMAL)
        // The action tiles always come first. For example, five images give eight items, and the
        // first row holds Camera, Gallery and Crop.
        adapter.updateData(listOf(Camera, Gallery, Crop) + imagesList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
