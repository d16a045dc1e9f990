/*
 * Runs the published-beams page: bind subscribes to the user's premium status and to the list of
 * published beams, pushes both into the view, and registers each subscription on this presenter.
 * Page shows and beam clicks are logged to analytics. A click opens the details screen for that
 * beam's key. Social stats for share items are fetched only when the caller asks for them.
 */
package com.obvavo.beam.presentation.myBeams.publishedPage

import android.os.Bundle
import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import io.reactivex.Single

class PublishedPagePresenter(
    private val publishedBeamsRepository: PublishedBeamsRepository,
    private val summaryStatsRepository: SummaryStatsRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val analyticsRepository: AnalyticsRepository
) : BasePresenter<PublishedPageContract.View>(),
    PublishedPageContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        subscriptionRepository.observePremiumUser()
            .subscribe { isPremium -> view.showPremiumBadge = !isPremium }
            .register(this)
        publishedBeamsRepository.observePublishedBeams()
            .actionAfterDelay { view.showLoader() }
            .subscribe(view::showItems, view::handleErrorAndShowToast)
            .register(this)
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(EventType.VIEW_BEAM_LIST, EventParameter.PUBLISHED)
    }

    override fun onPublishedBeamClick(publishedBeam: PublishedBeam) {
        analyticsRepository.logEvent(EventType.VIEW_BEAM, EventParameter.PUBLISHED)
        // The beam is passed as its key under "beamKey", so the receiving screen must read that
        // same extra name.
        view.startActivity(BeamDetailsActivity::class.java) {
            putExtra("beamKey", publishedBeam.key)
        }
    }

    /**
     * Returns the repository's Single without subscribing, so nothing runs until the caller
     * subscribes.
     */
    override fun getSocialStats(items: List<ShareItem>): Single<List<SocialSummaryStat>> =
        summaryStatsRepository.getAll(items)
}
