/*
 * Declares the beam details screen contract: a View that shows rows and dialogs, and a Presenter
 * that handles clicks on published beams and share-integration items. Social stats come back as a
 * Single, so the caller decides when to subscribe and receives one list.
 */
package com.obvavo.beam.presentation.myBeams.beamDetails

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import io.reactivex.Single

/**
 * @description The contract class for the beam details page
 */
interface BeamDetailsContract {

    interface View : MvpView<Presenter> {
        /**
         * Typed Any, so one list can hold rows of different kinds.
         */
        fun showItems(items: List<Any>)

        fun displaySettingsDialog()

        var showSaveToGrFiles: Boolean
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        fun onItemClick(item: ShareAndIntegrationItem)

        fun onDownloadClick(item: PublishedBeam)
        fun onReuseClick(item: PublishedBeam)
        fun onRemoveClick(item: PublishedBeam)
        fun onGrFilesClick(item: PublishedBeam)
        fun beamMoreClicked(item: PublishedBeam)
        fun getSocialStats(item: ShareAndIntegrationItem): Single<List<SocialStat>>
        fun promoteClick(item: ShareAndIntegrationItem)

    }
}
