/*
 * Drives the editor's image picker page. In bind, it asks for storage read permission, loads
 * gallery images on an IO thread and passes them to the view on the main thread. The background
 * flag is read once from the extras in bind and goes into the page-show event and all four editor
 * repository calls, so bind has to run before any click handler. Each selection path (recent
 * image, device gallery, camera, crop) first checks isEditAllowed. Clicks made during an undo/redo
 * restore or an ongoing edit are therefore dropped without logging.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageSelectPage

import android.Manifest
import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.photos.GalleryImage
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

class ImageSelectPagePresenter(
    private val animationEditorRepository: AnimationEditorRepository,
    private val undoRedoRepository: UndoRedoRepository,
    private val localPhotosRepository: LocalPhotosRepository,
    private val analyticsRepository: AnalyticsRepository)
    : BasePresenter<ImageSelectPageContract.View>(), ImageSelectPageContract.Presenter {
    /**
     * Set only in bind; false until then, or when the extras carry no value for the key.
     */
    private var background: Boolean = false

    companion object {
        const val BACKGROUND_EXTRA_KEY = "background"
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // A null extras bundle and a missing key both give false.
        background = extras?.getBoolean(BACKGROUND_EXTRA_KEY, false) ?: false
        // Gallery images are loaded only after the storage permission is granted
        RxPermissions(view.activity)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .flatMap { granted ->
                    if (granted)
                        // Converted to an Observable to fit the permission stream. A refusal
                        // becomes an error rather than an empty list, so the view can tell "no
                        // images" apart from "not allowed".
                        localPhotosRepository.getImagesObservable().toObservable()
                    else
                        Observable.error<List<GalleryImage>>(PermissionDeniedException())
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FunctionConsumer(view::updateImages), Consumer { e ->
                    if (e is PermissionDeniedException){
                        // The typed exception separates a refused permission from a loading
                        // failure, which falls to the toast branch below.
                        view.showPermissionDenied()
                    } else {
                        view.handleErrorAndShowToast(e)
                    }
                }).register(this)
    }

    override fun onPageShow() {
        // The event type depends on the flag, and the parameter is always PHOTO, e.g. background =
        // true logs EDITOR_BACKGROUND with PHOTO.
        analyticsRepository.logEvent(if (background) EventType.EDITOR_BACKGROUND else EventType.EDITOR_IMAGE, EventParameter.PHOTO)
    }

    override fun onSettingsClick() {
        view.showSettings()
    }

    override fun onImageSelect(imageFile: File) {
        if (isEditAllowed()) {
            analyticsRepository.logEvent(EventType.EDITOR_PHOTO, EventParameter.FROM_LAST)
            animationEditorRepository.onImageSelect(view.activity, background, imageFile)
        }
    }

    override fun onGalleryClick() {
        if (isEditAllowed()) {
            analyticsRepository.logEvent(EventType.EDITOR_PHOTO, EventParameter.FROM_DEVICE)
            animationEditorRepository.onGalleryClick(view.activity, background)
        }
    }

    override fun onCameraClick() {
        if (isEditAllowed()) {
            analyticsRepository.logEvent(EventType.EDITOR_PHOTO, EventParameter.FROM_CAMERA)
            animationEditorRepository.onCameraClick(view.activity, background)
        }
    }

    override fun onCropClick() {
        if (isEditAllowed()) {
            // Completion needs no handling here; errors reach the view as an alert, unlike loading
            // errors, which show a toast.
            animationEditorRepository.onCropAnimationImage(view.activity, background)
                    .subscribe(Action {}, FunctionConsumer(view::handleErrorAndShowAlert))
                    .register(this)
        }
    }

    /**
     * Editing is allowed only when neither a restore nor an edit is in progress.
     */
    private fun isEditAllowed() = !undoRedoRepository.isDuringRestore() && !animationEditorRepository.isDuringEdit
}
