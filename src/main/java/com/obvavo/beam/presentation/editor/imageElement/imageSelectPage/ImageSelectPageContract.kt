/*
 * Declares the view and presenter contract for a picker of gallery images. The presenter handles
 * camera, gallery, crop, settings and image taps and pushes the image list or a permission-denied
 * state back to the view.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageSelectPage

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.photos.GalleryImage
import java.io.File

interface ImageSelectPageContract {
    interface View : MvpView<Presenter> {
        fun updateImages(imagesList: List<GalleryImage>)
        fun showPermissionDenied()
        fun showSettings()
    }

    interface Presenter : MvpPresenter<View> {
        fun onCameraClick()
        fun onSettingsClick()
        fun onGalleryClick()
        fun onCropClick()
        fun onImageSelect(imageFile: File)
    }
}
