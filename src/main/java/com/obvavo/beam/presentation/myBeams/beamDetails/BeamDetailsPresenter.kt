/*
 * Runs the beam details screen, which shows one published beam and where it was shared, and
 * handles the screen's actions. bind watches the beam by its key and rebuilds the list shown each
 * time the beam or the account's integrations change. The click handlers log analytics and then
 * open external links, the editor, the record screen or the content type chooser. Downloads and
 * premium beam-more actions first need storage permission or a purchase check. Every subscription
 * is passed to register(this), which keeps them all on this presenter.
 */
package com.obvavo.beam.presentation.myBeams.beamDetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.extensions.isGetResponseUser
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.UnknownIntegrationException
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypeActivity
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.record.RecordActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.KeyNotFoundError
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.photos.MediaFileAdder
import com.obvavo.beam.repositories.stats.FbStatsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import com.obvavo.beam.repositories.stats.TwitterStatsRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables

/**
 * Each repository is used only through the calls below, and the base class is given the analytics
 * repository and the BEAM_DETAILS screen name.
 */
class BeamDetailsPresenter(
    private val subscriptionRepository: SubscriptionRepository,
    private val fbStatsRepository: FbStatsRepository,
    private val twitterStatsRepository: TwitterStatsRepository,
    private val summaryStatsRepository: SummaryStatsRepository,
    private val publishedBeamsRepository: PublishedBeamsRepository,
    private val assetsRepository: AssetsRepository,
    private val integrationsRepository: IntegrationsRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val authStateRepository: AuthStateRepository
) : BaseAnalyticsPresenter<BeamDetailsContract.View>(analyticsRepository, ScreenName.BEAM_DETAILS), BeamDetailsContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // Both extras and the "beamKey" string must be present, or bind throws. Because of
        // switchMap, a new beam emission drops the previous stats and integrations stream and
        // starts a fresh one.
        publishedBeamsRepository.observePublishedBeam(extras!!.getString("beamKey")!!)
            .switchMap { publishedBeam ->
                Observables.combineLatest(
                    summaryStatsRepository.getActiveShareItems(publishedBeam.shareItemsList)
                        .toList()
                        .map { activeList ->
                            // Each share item resolves to its active integration item, or to its social type if none is active
                            publishedBeam.shareItemsList.map { shareItem ->
                                activeList.firstOrNull { activeItem ->
                                    activeItem.socialIntegration.id == shareItem.integrationId
                                } ?: shareItem.socialType
                            }
                        }
                        .toObservable(),
                    integrationsRepository.observe()
                ) { integrations, socialIntegrations -> SharedAndIntegrationsLists(integrations, socialIntegrations) }
                    .map { sharedAndIntegrations ->
                        val shared = sharedAndIntegrations.shared
                        // The first combined list holds the resolved share entries, despite the
                        // lambda's parameter names; only entries resolved to an active
                        // ShareAndIntegrationItem count as shared here.
                        val integrationsSharedAt = shared.filterIsInstance<ShareAndIntegrationItem>().map { item -> item.socialIntegration }
                        val integrationsNotShared = sharedAndIntegrations.socialIntegrations.filter { it !in integrationsSharedAt }
                        val sharedItems = listOf(publishedBeam) + shared
                        // The list is ordered as beam, then the share entries in share order, then
                        // an optional beam-more entry. For example, with shares to integration A
                        // (active) and to Twitter (not active), and integrations A and B, the list
                        // is [beam, item for A, TWITTER, BeamItMoreItem(beam, [B])].
                        if (integrationsNotShared.isNotEmpty()) sharedItems + BeamItMoreItem(publishedBeam, integrationsNotShared)
                        else sharedItems
                    }
            }
            .subscribe(view::showItems, { throwable ->
                if (throwable is KeyNotFoundError) view.activity.finish()
                else view.handleErrorAndShowToast(throwable)
            }).register(this)
        // A signed-in user is required here, since user is force-unwrapped.
        view.showSaveToGrFiles = authStateRepository.user!!.isGetResponseUser
    }

    /**
     * The statistics are gathered into one list for the share item's network. For Facebook types,
     * concat subscribes to the sources one at a time, so stats stay in source order. Instagram
     * gives an empty list, and UNKNOWN fails with UnknownIntegrationException.
     */
    override fun getSocialStats(item: ShareAndIntegrationItem): Single<List<SocialStat>> = when (item.socialIntegration.type) {
        SocialType.FB, SocialType.FB_GROUP, SocialType.FB_PAGE -> Observable.concat(fbStatsRepository.getStatsObservable(item))
        SocialType.TWITTER -> twitterStatsRepository.getPostStats(item)
        SocialType.INSTAGRAM -> Observable.empty<SocialStat>()
        SocialType.UNKNOWN -> Observable.error<SocialStat>(UnknownIntegrationException())
    }.toList()

    override fun onReuseClick(item: PublishedBeam) {
        analyticsRepository.logEvent(EventType.REUSE_BEAM, EventParameter.PUBLISHED)
        view.startActivity(EditorActivity::class.java) { putExtra("beamKey", item) }
    }

    override fun promoteClick(item: ShareAndIntegrationItem) {
        analyticsRepository.logEvent(EventType.PROMOTE_ON_FACEBOOK)
        // The promo URL comes from remote config with {page_id} and {post_id} filled in. A
        // template "x/{page_id}/{post_id}" with page "12" and post "34" gives "x/12/34". A null
        // integration id throws.
        view.activity.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(
                    firebaseConfigRepository.promoFbUrl
                        .replace("{page_id}", item.socialIntegration.id!!)
                        .replace("{post_id}", item.shareItem.id)
                )
            )
        )
    }

    override fun onDownloadClick(item: PublishedBeam) {
        analyticsRepository.run {
            logEvent(EventType.DOWNLOAD_BEAM, EventParameter.PUBLISHED)
            logEvent(EventType.SAVE_TO_PHONE_RATIO, item.ratio)
            logEvent(EventType.SAVE_TO_PHONE_TEMPLATE_ID, item.templateKey)
        }
        // The purchase check runs only after permission is granted. If permission is denied and no
        // rationale should be shown, the settings dialog is offered. A denial that still allows a
        // rationale does nothing.
        MediaFileAdder.requestExternalStoragePermissionIfNeeded(view.activity).subscribe { permission ->
            if (permission.granted) subscriptionRepository.buyIfNeeded(view.activity, BuyProReason.SAVE_BEAM)
                .subscribe({ openContentTypeChooser(item, ActionType.DOWNLOAD) }, view::handleErrorAndShowAlert).register(this)
            else if (!permission.shouldShowRequestPermissionRationale) view.displaySettingsDialog()
        }.register(this)
    }

    override fun beamMoreClicked(item: PublishedBeam) {
        analyticsRepository.logEvent(EventType.BEAM_MORE)
        // Only premium beams go through buyIfNeeded; the record screen opens on its success, and
        // errors show as an alert.
        if (item.premium) subscriptionRepository.buyIfNeeded(view.activity, BuyProReason.BEAM_IT_MORE).subscribe({ openRecordScreen(item) }, view::handleErrorAndShowAlert).register(this)
        else openRecordScreen(item)
    }

    /**
     * Unlike download, this path logs nothing and skips both the permission and purchase checks.
     */
    override fun onGrFilesClick(item: PublishedBeam) {
        openContentTypeChooser(item, ActionType.GR_FILE)
    }

    private fun openRecordScreen(beam: PublishedBeam) {
        view.startActivity(RecordActivity::class.java) {
            putExtra("content_type", beam.shareContentType)
            putExtra("action_type", ActionType.BEAM_MORE)
            putExtra("beamKey", beam)
        }
    }

    private fun openContentTypeChooser(beam: PublishedBeam, actionType: ActionType) {
        // The chooser opens only after the slideshow flag is known. The explicit Consumer chooses
        // the subscribe overload that takes success and error handlers, and a failed lookup shows
        // an alert instead of opening the screen.
        assetsRepository.getIsSlideShow(beam).subscribe(Consumer { isSlideShow ->
            view.startActivity(ChooseContentTypeActivity::class.java) {
                putExtra("action_type", actionType)
                putExtra("beamKey", beam)
                putExtra("slideShowExtraKey", isSlideShow)
            }
        }, view::handleErrorAndShowAlert).register(this)
    }

    override fun onRemoveClick(item: PublishedBeam) {
        analyticsRepository.logEvent(EventType.REMOVE_BEAM, EventParameter.PUBLISHED)
        // Nothing here closes the screen or updates the list. Any change on screen must come from
        // the observation started in bind.
        publishedBeamsRepository.removePublishedBeam(item.key)
    }

    override fun onItemClick(item: ShareAndIntegrationItem) {
        // Each branch yields a Single URL that opens in an ACTION_VIEW intent on success.
        // Instagram always goes to a fixed home URL, and failures, including UNKNOWN types, show a
        // toast.
        when (item.socialIntegration.type) {
            SocialType.FB, SocialType.FB_PAGE, SocialType.FB_GROUP -> fbStatsRepository.getUrl(item.shareItem)
            SocialType.TWITTER -> twitterStatsRepository.getUrl(item.shareItem.id)
            SocialType.INSTAGRAM -> Single.just("https://instagram.com")
            SocialType.UNKNOWN -> Single.error<String>(UnknownIntegrationException())
        }.doOnSuccess { url -> view.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            .subscribe({}, view::handleErrorAndShowToast).register(this)
    }
}
