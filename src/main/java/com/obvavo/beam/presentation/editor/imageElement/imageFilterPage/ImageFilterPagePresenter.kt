/*
 * Presenter for an image editor page that applies named filters to the selected layer's image,
 * either the background or the image asset depending on a launch extra. bind subscribes to the
 * layer, animation and asset URI streams and pushes each URI to the view. Picking a filter renders
 * the image through a Glide transformation built around the filter repository, saves the bitmap on
 * the IO scheduler and points the edited layer at the saved file. selectedFilterName and
 * lastImageUri are shared between these paths so the page ignores the asset it just stored and can
 * restore the unfiltered image.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageFilterPage

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestOptions
import com.obvavo.beam.extensions.glide
import com.obvavo.beam.extensions.intoBitmap
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.photos.ImageFilterRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.security.MessageDigest

class ImageFilterPagePresenter(
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val animationEditorRepository: AnimationEditorRepository,
    private val imageFilterRepository: ImageFilterRepository,
    private val analyticsRepository: AnalyticsRepository
) : BasePresenter<ImageFilterPageContract.View>(), ImageFilterPageContract.Presenter {
    companion object {
        const val BACKGROUND_EXTRA_KEY = "background"
    }

    /**
     * Null means no filter is applied; it is reset whenever a different image arrives from the
     * layer or animation streams.
     */
    override var selectedFilterName: String? = null
    /**
     * Chooses which asset every repository call works on and which analytics event type onPageShow
     * logs.
     */
    private var background: Boolean = false
    private var lastImageUri: Uri? = null
    /**
     * Holds only the latest filter render, so applyFilter can cancel the previous one.
     */
    private var disposable: Disposable = Disposables.empty()

    override fun getFilterTransformation(filterName: String): BitmapTransformation  =
        object : BitmapTransformation() {
            override fun updateDiskCacheKey(messageDigest: MessageDigest) {
                // The cache key is built only from the filter name's bytes, so any two
                // transformations for the same filter share cached results.
                messageDigest.update(filterName.toByteArray())
            }

            override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
                // The pool and target sizes are ignored; the returned bitmap comes entirely from
                // the filter repository.
                return imageFilterRepository.filterImage(filterName, toTransform)
            }
        }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // Falls back to false when extras are null or the key is absent.
        background = extras?.getBoolean(BACKGROUND_EXTRA_KEY, false) ?: false

        activeAnimationRepository.selectedLayerObservable
                .flatMap { animationEditorRepository.getAssetUriObservable(background) }
                .subscribe { uri ->
                    selectedFilterName = null
                    view.updateData(uri)
                } register this

        activeAnimationRepository.animationObservable
                .flatMap { animationEditorRepository.getAssetUriObservable(background) }
                // Skip the image this page has just stored itself
                .filter { it != lastImageUri }
                .subscribe { uri ->
                    selectedFilterName = null
                    view.updateData(uri)
                } register this

        // Unlike the two streams above, this one neither clears the selected filter nor skips the
        // page's own URI.
        animationEditorRepository.getAssetUriObservable(background)
                .subscribe { uri -> view.updateData(uri) } register this
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(if (background) EventType.EDITOR_BACKGROUND else EventType.EDITOR_IMAGE, EventParameter.FILTERS)
    }

    override val filtersList get() = imageFilterRepository.getFiltersList()

    override fun onFilterSelect(newFilterName: String, imageUri: Uri) {
        analyticsRepository.logEvent(EventType.EDITOR_FILTERS, newFilterName)
        // The analytics event is logged before this check, so tapping the filter already selected
        // is still logged but triggers no new render.
        if (newFilterName == selectedFilterName) return

        selectedFilterName = newFilterName
        view.refreshView()

        animationEditorRepository.getEditedLayerObservable(background)
                .firstOrError()
                .map { it.name!! }
                .subscribe(
                        { layerName ->
                            applyFilter(newFilterName, layerName, imageUri)
                        },
                        view::handleErrorAndShowToast
                ) register this
    }

    private fun applyFilter(filterName: String, layerName: String, imageUri: Uri) {
        // Disposing first means that when filters are picked quickly, only the last one still gets
        // saved and applied.
        disposable.dispose()
        disposable = view.activity.glide.asBitmap()
                .load(imageUri)
                .apply(
                        RequestOptions().transform(
                                getFilterTransformation(filterName)
                        )
                )
                .intoBitmap()
                .flatMap { bitmap ->
                    Single.fromCallable { imageFilterRepository.saveImage(bitmap) }
                            .subscribeOn(Schedulers.io())
                }
                .observeOn(AndroidSchedulers.mainThread())
                .map { Uri.fromFile(it) }
                .subscribe({ uri ->
                    lastImageUri = uri
                    animationEditorRepository.updateSelectedAssetLocation(layerName, uri)
                }, view::handleErrorAndShowToast) register this
    }

    override fun onNormalSelect(imageUri: Uri) {
        if (selectedFilterName != null) {
            // Marks the original image as the page's own before restoring it, so the animation
            // stream does not pass it back to the view.
            lastImageUri = imageUri
            animationEditorRepository.getEditedLayerObservable(background)
                    .firstOrError()
                    .map { it.name!! }
                    .subscribe(
                            { layerName ->
                                animationEditorRepository.updateSelectedAssetLocation(layerName, imageUri)
                            },
                            view::handleErrorAndShowToast) register this
            // Cleared right away, while the layer update above finishes asynchronously.
            selectedFilterName = null
            view.refreshView()
        }
    }
}
