/*
 * Shows the social integrations a published beam has not been shared to yet, each already enabled,
 * and on done hands the enabled ones to the share screen instead of saving them. bind runs the
 * base subscription, disposes it, then combines the beam's resolved share items with the
 * repository's integrations. The inherited items list holds the result and is what the base toggle
 * handling and doneClick read. bind must run before doneClick, since publishedBeam is set only
 * there.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.presentation.myBeams.beamDetails.ShareAndIntegrationItem
import com.obvavo.beam.presentation.myBeams.beamDetails.SharedAndIntegrationsLists
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

class SelectIntegrationsAndSharePresenter(
    private val integrationsRepository: IntegrationsRepository,
    private val summaryStatsRepository: SummaryStatsRepository,
    analyticsRepository: AnalyticsRepository
) : SelectIntegrationsPresenter(integrationsRepository, analyticsRepository) {

    private lateinit var publishedBeam: PublishedBeam

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // The base's list of all integrations is replaced by the filtered one below.
        disposable?.dispose()
        // Extras must be non-null and hold a PublishedBeam under "beamKey"; either missing throws
        // here.
        publishedBeam = extras!!.getParcelable<PublishedBeam>("beamKey")!!

        // Each share item becomes its active integration, or its social type when none is active
        val shareItemsObservable = summaryStatsRepository.getActiveShareItems(publishedBeam.shareItemsList)
            .toList()
            .map {
                // The result keeps the order and length of shareItemsList: with two share items
                // where only the second matches an active item, it yields the first's social type,
                // then the active item.
                publishedBeam.shareItemsList.map { shareItem ->
                    it.firstOrNull {
                        it.socialIntegration.id == shareItem.integrationId
                    } ?: shareItem.socialType
                }
            }
            .toObservable()

        val integrationsObservable = integrationsRepository.observe()

        // combineLatest waits until both sources have emitted, then reruns the filter on each new
        // integrations list; the share side emits a single list from toList.
        disposable = Observables.combineLatest(shareItemsObservable, integrationsObservable) { shared, integrations ->
                SharedAndIntegrationsLists(shared, integrations)
            }
            .map { sharedAndIntegrations: SharedAndIntegrationsLists ->
                val sharedIntegrations = sharedAndIntegrations.shared.filterIsInstance<ShareAndIntegrationItem>()
                    .map { it.socialIntegration }
                // Integrations not used by the beam yet are offered already selected
                sharedAndIntegrations.socialIntegrations.filter { it !in sharedIntegrations }
                    .map { it.copy(enabled = true) }
            }
            .subscribe(
                Consumer {
                    // Each emission replaces items, dropping any toggles the user made before it.
                    items = it.toMutableList()
                    view.showSocialIntegrationItems(items)
                },
                view::handleErrorAndShowToast
            )
            .register(this)
    }

    /**
     * Unlike the base, nothing is written to the repository and the screen is not finished here.
     */
    override fun doneClick() {
        disposable?.dispose()
        val contentIntegrationsBundle = Bundle()
        contentIntegrationsBundle.putParcelableArrayList(
            "social_integrations",
            ArrayList(items.filter { it.enabled })
        )
        contentIntegrationsBundle.putSerializable(
            "content_type",
            publishedBeam.shareContentType
        )
        contentIntegrationsBundle.putParcelable("beamKey", publishedBeam)

        view.openShare(contentIntegrationsBundle)
    }
}
