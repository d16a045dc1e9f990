/*
 * Defines the roles on the filter page: the presenter lists filter names, builds a Glide
 * transformation for each name, and handles normal or named-filter selection for an image Uri,
 * while the view shows a new image Uri or redraws.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageFilterPage

import android.net.Uri
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface ImageFilterPageContract {
    interface View : MvpView<Presenter> {
        fun updateData(imageUri: Uri)
        fun refreshView()
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        val selectedFilterName: String?
        val filtersList: List<String>

        fun getFilterTransformation(filterName: String): BitmapTransformation
        fun onNormalSelect(imageUri: Uri)
        fun onFilterSelect(newFilterName: String, imageUri: Uri)
    }
}
