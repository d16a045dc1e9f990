/*
 * Declares the drafts page contract, pairing a View that shows drafts, a loader and dialogs with a
 * Presenter that handles draft clicks.
 */
package com.obvavo.beam.presentation.myBeams.draftsPage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import io.reactivex.Single

/**
 * @description The contract class for the drafts page
 */
interface DraftsPageContract {

    interface View : MvpView<Presenter> {
        fun showItems(items: List<Draft>)

        fun displaySettingsDialog()

        /**
         * Both flags are var, so the presenter can read and set them.
         */
        var showPremiumBadge : Boolean

        var showSaveToGrFiles: Boolean

        fun showLoader()

        /**
         * Returns a Single that yields the user's choice as one Boolean value.
         */
        fun showDeleteDialog(): Single<Boolean>
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        fun onDraftClick(draft: Draft)

        fun deleteDraftClick(draft: Draft)

        fun onDownloadClick(draft: Draft)
        fun onGrFilesClick(draft: Draft)
    }
}
