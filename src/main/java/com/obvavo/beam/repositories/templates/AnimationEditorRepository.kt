/*
 * Edits the active animation by changing a deep copy and passing that copy back to
 * ActiveAnimationRepository through animationChange. The layer being edited comes from the
 * selected-layer stream or the background layer, depending on the background flag. An image layer
 * is matched to its asset by refId. Gallery, camera and crop flows crop the image to the asset's
 * width and height, then rewrite the asset's imageName and imagePath from the URI of the new file.
 * isDuringEdit is true while one of these image flows is subscribed.
 */
package com.obvavo.beam.repositories.templates

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.ContextCompat
import com.obvavo.beam.R
import com.obvavo.beam.extensions.imageUri
import com.obvavo.beam.repositories.caches.ImageCacheRepository
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.assets.Asset
import com.obvavo.bodymovin.models.layers.ImageLayer
import com.obvavo.bodymovin.models.layers.Layer
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File

class AnimationEditorRepository(
        val activeAnimationRepository: ActiveAnimationRepository,
        private val localPhotosRepository: LocalPhotosRepository,
        private val imageCacheRepository: ImageCacheRepository,
        private val jsonParser: LottieAnimationParser) {
    /**
     * Set when onImageSelect, onGalleryClick or onCameraClick subscribes and cleared in their
     * doFinally, whether the flow succeeds, fails or comes back empty.
     */
    var isDuringEdit: Boolean = false

    /**
     * Layers that are not ImageLayer are dropped, not turned into errors. For each image layer,
     * firstOrError reads only the current animation. If no asset has the layer's refId, first
     * throws NoSuchElementException and the stream ends with an error.
     */
    fun getAssetUriObservable(background: Boolean = false): Observable<Uri> = getEditedLayerObservable(background)
            .filter { it is ImageLayer }
            .cast(ImageLayer::class.java)
            .flatMap { selectedLayer ->
                activeAnimationRepository.animationObservable.firstOrError()
                        .map { animation -> animation.assets.first { asset -> asset.id == selectedLayer.refId } }
                        .toObservable()
            }
            .map(Asset::imageUri)

    /**
     * Takes only the first layer, and the cast fails with ClassCastException if it is not an
     * ImageLayer. The layer name is paired with the asset so that updateSelectedAssetLocation can
     * find the same layer again in a fresh copy. A null name throws at the !! operator.
     */
    private fun getAssetSingle(background: Boolean = false): Single<Pair<Asset, String>> = getEditedLayerObservable(background)
            .firstOrError()
            .cast(ImageLayer::class.java)
            .flatMap {
                activeAnimationRepository.animationObservable.firstOrError()
                        .map { animation -> animation.assets.first { asset -> asset.id == it.refId } }
                        .map { asset -> Pair(asset, it.name!!) }
            }

    /**
     * A cancelled pick does not pass the RESULT_OK filter, so the Maybe completes empty and
     * nothing is saved.
     */
    private fun captureImageFromGallery(activity: Activity, options: Options): Maybe<File> = RxPaparazzo
            .single(activity)
            .useInternalStorage()
            .crop(options)
            .usingGallery()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.resultCode() == Activity.RESULT_OK }
            .map { it.data().file }
            .singleElement()

    /**
     * Works the same as the gallery capture, but gets the photo from the camera.
     */
    private fun captureImageFromCamera(activity: Activity, options: Options): Maybe<File> = RxPaparazzo
            .single(activity)
            .useInternalStorage()
            .crop(options)
            .usingCamera()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.resultCode() == Activity.RESULT_OK }
            .map { it.data().file }
            .singleElement()

    fun updateSelectedAssetLocation(layerName: String, fileUri: Uri) {
        val updatedAnimation = deepCopy(activeAnimationRepository.animation)
        val imageLayer = updatedAnimation.layers
                .filterIsInstance<ImageLayer>()
                .first { layerName.equals(it.name, ignoreCase = true) }

        updatedAnimation.assets.first { it.id == imageLayer.refId }.apply {
            imageName = fileUri.toString().substringAfterLast("/")
            imagePath = "${fileUri.toString().substringBeforeLast("/")}/"
        }
        activeAnimationRepository.animationChange(updatedAnimation)
    }

    /**
     * Loads the asset's current image as a file through the image cache and passes it to
     * onImageSelect, so the user re-crops the picture already in use.
     */
    fun onCropAnimationImage(activity: Activity, background: Boolean): Completable = getEditedLayerObservable(background)
            .firstOrError()
            .cast(ImageLayer::class.java)
            .flatMap { layer ->
                imageCacheRepository.requestAsFile(
                        activeAnimationRepository.animation.assets.first { layer.refId == it.id }.imageUri()
                )
            }
            .flatMapCompletable { onImageSelect(activity, background, it) }

    /**
     * The crop chain is subscribed right away, so cropping starts when this method is called, not
     * when the returned Completable is subscribed. Because PublishSubject does not replay, the
     * caller only sees signals sent after it subscribes.
     */
    fun onImageSelect(activity: Activity, background: Boolean, imageFile: File): Completable {
        val saveResult = PublishSubject.create<Unit>()
        getAssetSingle(background)
                .flatMapMaybe { data ->
                    localPhotosRepository.cropImage(
                            activity,
                            getOptions(activity, data.first),
                            imageFile
                    ).map { Pair(it, data.second) }
                }
                .doOnSubscribe { isDuringEdit = true }
                .doFinally { isDuringEdit = false }
                .subscribe({
                               // This fires before the asset is updated. take(1) completes the
                               // returned Completable synchronously on this emission, so
                               // downstream completion handlers run before
                               // updateSelectedAssetLocation.
                               saveResult.onNext(Unit)
                               updateSelectedAssetLocation(it.second, it.first)
                           }, {
                               saveResult.onError(it)
                           }, {
                               saveResult.onComplete()
                           })
        // Completes on the first save signal and fails if cropping or asset lookup fails. An empty
        // crop result completes without a save.
        return saveResult.take(1).ignoreElements()
    }

    fun onGalleryClick(activity: Activity, background: Boolean) {
        getAssetSingle(background)
                .flatMapMaybe { data ->
                    captureImageFromGallery(activity, getOptions(activity, data.first)).map { Pair(it, data.second) }
                }
                .doOnSubscribe { isDuringEdit = true }
                .doFinally { isDuringEdit = false }
                .subscribe({
                    val uri = Uri.fromFile(it.first.absoluteFile)
                    updateSelectedAssetLocation(it.second, uri)
                }, {})
    }

    /**
     * Works the same as onGalleryClick, but takes the picture with the camera.
     */
    fun onCameraClick(activity: Activity, background: Boolean) {
        getAssetSingle(background)
                .flatMapMaybe { data ->
                    captureImageFromCamera(activity, getOptions(activity, data.first)).map { Pair(it, data.second) }
                }
                .doOnSubscribe { isDuringEdit = true }
                .doFinally { isDuringEdit = false }
                .subscribe({
                    val uri = Uri.fromFile(it.first.absoluteFile)
                    updateSelectedAssetLocation(it.second, uri)
                }, {})
    }

    /**
     * The asset's width and height set both the aspect ratio and the maximum result size. A
     * 512×256 asset is therefore cropped at 2:1 and to no more than 512×256 pixels, and saved as
     * PNG.
     */
    private fun getOptions(activity: Activity, asset: Asset): Options {
        val options = Options()
        options.withAspectRatio(asset.width, asset.height)
        options.withMaxResultSize(asset.width, asset.height)

        val toolbarColor: Int = ContextCompat.getColor(activity, R.color.colorPrimaryDark)
        val toolbarWidgetColor: Int = ContextCompat.getColor(activity, R.color.lightSlateGray)
        val activeWidgetColor: Int = ContextCompat.getColor(activity, R.color.colorAccent)

        options.setCompressionFormat(Bitmap.CompressFormat.PNG)
        options.setToolbarColor(toolbarColor)
        options.setStatusBarColor(toolbarColor)
        options.setToolbarWidgetColor(toolbarWidgetColor)
        options.setActiveWidgetColor(activeWidgetColor)

        return options
    }

    /**
     * With a null name, String?.equals returns true only for layers whose name is also null, so
     * the first layer of type T with a null name is chosen. If there is no match, first throws,
     * changer never runs and nothing is published.
     */
    inline fun <reified T: Layer> changeLayer(name: String? = null, changer: (T, Animation) -> Unit) {
        val updatedAnimation = deepCopy(activeAnimationRepository.animation)
        val layer = updatedAnimation.layers
                .filterIsInstance<T>()
                .first { name.equals(it.name, ignoreCase = true) }
        changer(layer, updatedAnimation)
        activeAnimationRepository.animationChange(updatedAnimation)
    }

    /**
     * changer receives a copy, so the live animation changes only when animationChange publishes
     * that copy.
     */
    fun changeAnimation(changer: (Animation) -> Unit) {
        val updatedAnimation = deepCopy(activeAnimationRepository.animation)
        changer(updatedAnimation)
        activeAnimationRepository.animationChange(updatedAnimation)
    }

    /**
     * Uses firstOrNull. If no layer of type T has the selected layer's name, the call does
     * nothing: changer is not invoked and no change or history entry is published.
     */
    inline fun <reified T: Layer> changeSelectedLayer(saveHistory: Boolean = true, changer: (T, Animation) -> Unit) {
        val updatedAnimation = deepCopy(activeAnimationRepository.animation)
        val selectedLayerName = activeAnimationRepository.selectedLayer.name
        val layer = updatedAnimation.layers
                .filterIsInstance<T>()
                .firstOrNull { selectedLayerName.equals(it.name, ignoreCase = true) }
        if (layer != null) {
            changer(layer, updatedAnimation)
            activeAnimationRepository.animationChange(updatedAnimation, saveHistory)
        }
    }

    // Copies the animation by serializing it to JSON and parsing it back.
    fun deepCopy(animation: Animation): Animation = jsonParser.deserializeAnimation(jsonParser.serializeAnimation(animation))

    /**
     * With background true, the stream comes from backgroundLayer converted with toObservable.
     * Otherwise it follows selectedLayerObservable, which is why getAssetSingle and
     * onCropAnimationImage use firstOrError to take a single value from it.
     */
    fun getEditedLayerObservable(background: Boolean = false): Observable<Layer> =
            if (background) activeAnimationRepository.backgroundLayer.toObservable()
            else activeAnimationRepository.selectedLayerObservable
}
