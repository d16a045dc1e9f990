/*
 * Pairs a view that shows published beams, a loader and a premium-badge flag with a presenter that
 * also accepts registered disposables.
 */
package com.obvavo.beam.presentation.myBeams.publishedPage

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import io.reactivex.Single

interface PublishedPageContract {
    interface View : MvpView<Presenter> {
        var showPremiumBadge: Boolean
        fun showItems(items: List<PublishedBeam>)
        fun showLoader()
    }

    interface Presenter : DisposableRegistrants, MvpPresenter<View> {
        /**
         * Turns a beam's share items into summary stats; the view subscribes to the result and
         * registers the subscription itself.
         */
        fun getSocialStats(items: List<ShareItem>): Single<List<SocialSummaryStat>>
        fun onPublishedBeamClick(publishedBeam: PublishedBeam)
    }
}
