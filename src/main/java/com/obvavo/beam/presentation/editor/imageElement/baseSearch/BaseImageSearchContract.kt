/*
 * Groups the image-search view and presenter interfaces. The presenter receives submitted queries,
 * text edits and photo clicks. The view renders photos, suggestions, progress and errors, and can
 * have its search text restored.
 */
package com.obvavo.beam.presentation.editor.imageElement.baseSearch

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface BaseImageSearchContract {
    interface View : MvpView<Presenter> {

        fun showPhotos(photo: List<BaseImage>)

        fun showError()

        fun setSearch(text: String)

        fun showProgress()

        fun showSuggestions(suggestions: List<String>)
    }

    interface Presenter : MvpPresenter<View> {

        fun onSearch(text: String)

        fun onPhotoClick(photo: BaseImage)

        fun onSearchTextChanged(text: String)
    }
}
