/*
 * Defines the MVP pair for the Unsplash photo grid page. The view shows a loader, an error state
 * or a list of Photo items, and the presenter handles image clicks, reloading and search.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.page

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.kc.unsplash.models.Photo

interface UnsplashPageContract {

    interface View : MvpView<Presenter> {

        fun updateImages(imagesList: List<Photo>)

        fun showLoader()

        fun showErrorState()
    }

    interface Presenter : MvpPresenter<View> {

        fun onImageClick(image: Photo)

        fun downloadPhotos()

        fun onSearchClick()
    }
}
