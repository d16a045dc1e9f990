/*
 * Defines the two sides of the Unsplash details screen. The view switches between loading, content
 * and error states and displays the photo with its author. The presenter handles apply,
 * author-link and retry actions.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.details

import android.net.Uri
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface UnsplashDetailsContract {
    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()
        fun showErrorState()
        fun showImage(uri: Uri, authorName: String)
    }

    interface Presenter : MvpPresenter<View> {
        fun onApply()
        fun onAuthorClick()
        fun downloadPhoto()
    }
}
