/*
 * Loads the landing pages of the active auto funnel from the REST API and hands them to the view,
 * and turns a tapped page into a link in the share description. bind and onRetryClick both run the
 * same load. That load shows the loader while the request starts, keeps only landing-page and
 * offer entries, and routes a failure to the error state, from which retry starts over. A page
 * click logs an analytics event and then adds the page URL.
 */
package com.obvavo.beam.presentation.share.description.link

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.gr.LandingPageUrl
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ShareDescriptionRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository

class LandingPagesLinkPresenter (
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val beamRestApiRepository: BeamRestApiRepository,
    private val shareDescriptionRepository: ShareDescriptionRepository,
    private val analyticsRepository: AnalyticsRepository
) : BasePresenter<LandingPagesLinkContract.View>(), LandingPagesLinkContract.Presenter {

    /**
     * Both bundles are ignored. Each call starts a fresh request, not a reuse of an earlier
     * result.
     */
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        loadLandingPages()
    }

    override fun onRetryClick() {
        loadLandingPages()
    }

    /**
     * The analytics event is logged before the URL is added, so it is recorded even if adding the
     * link throws.
     */
    override fun onLandingPageClick(landingPage: LandingPageUrl) {
        analyticsRepository.logEvent(EventType.AF_LINK_ADDED)
        shareDescriptionRepository.addUrlLink(landingPage.url)
    }

    /**
     * Requires productsSourceInfo.autoFunnelInfo to be non-null. Otherwise the !! throws before
     * any request is made or the loader is shown.
     */
    private fun loadLandingPages() =
        activeAnimationRepository
            .productsSourceInfo
            .autoFunnelInfo!!
            .let {
                // The loader appears on subscribe. An empty filtered list still goes to showItems,
                // and only a failed request reaches showErrorState. Each retry creates a new
                // subscription that is passed to register.
                beamRestApiRepository
                    .getGrFunnelLandingPages(it.autofunnelId)
                    .doOnSubscribe { view.showLoader() }
                    // only landing pages and offers can be added as links
                    .map { pages -> pages.filter { page -> page.isLandingsType || page.isOfferType } }
                    .subscribe(view::showItems) { view.showErrorState() }
            }
            .register(this)
}
