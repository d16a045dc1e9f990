/*
 * Drives the social media integrations screen. After bind, each emission of the integrations store
 * for a logged-in user rebuilds a sectioned list of connected and connectable items and pushes it
 * to the view. A connect click logs analytics, requires a network connection, then runs the
 * matching repository's connect or permission flow, and logs a first-integration event if the user
 * had added none before. A disconnect click only logs and asks the view to confirm, and disconnect
 * then calls the matching repository. Subscriptions are registered with the presenter, and
 * activity results must be forwarded here so the Twitter and Facebook login flows can finish.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import android.content.Intent
import android.os.Bundle

import com.facebook.CallbackManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.UnknownIntegrationException
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SectionHeader
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationConnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationUnconnectedViewModel
import com.obvavo.beam.presentation.socialMediaIntegrations.models.SocialIntegrationViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import com.obvavo.beam.repositories.integrations.FbIntegrationRepository
import com.obvavo.beam.repositories.integrations.FbPagesRepository
import com.obvavo.beam.repositories.integrations.InstagramRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.login.AuthStateRepository

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SocialMediaIntegrationsPresenter(
        private val integrationsRepository: IntegrationsRepository,
        private val fbIntegrationRepository: FbIntegrationRepository,
        private val fbGroupsRepository: FbGroupsRepository,
        private val fbPagesRepository: FbPagesRepository,
        private val twitterRepository: TwitterRepository,
        private val instagramRepository: InstagramRepository,
        private val authStateRepository: AuthStateRepository,
        private val firebaseConfigRepository: FirebaseConfigRepository,
        private val networkStateRepository: NetworkStateRepository,
        private val callbackManager: CallbackManager,
        private val userSettingsRepository: UserSettingsRepository,
        private val analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<SocialMediaIntegrationsContract.View>(analyticsRepository, ScreenName.SOCIAL_MEDIA_INTEGRATION),
        SocialMediaIntegrationsContract.Presenter {

    companion object {
        /**
         * Extras key read in bind; when the key is missing or extras is null, the done button is
         * hidden.
         */
        const val KEY_SHOW_DONE_BUTTON = "key_show_done_button"
    }

    /**
     * Set on each list rebuild to whether any connected integration exists and read by
     * isDoneEnabled, so it stays false until the first load completes.
     */
    private var hasConnectedIntegrations = false

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        view.showDoneButton(extras?.getBoolean(KEY_SHOW_DONE_BUTTON, false) ?: false)
        // The emitted value is ignored: each emission triggers a fresh get and a full rebuild, and
        // each rebuild registers another subscription.
        authStateRepository.observeOnlyForLoggedInUser {
            integrationsRepository.observe()
        }.subscribe(
                { loadIntegrationItems() },
                ErrorToastReference(view))
                .register(this)
    }

    private fun loadIntegrationItems() {

        observeIntegrationItems()
                .toList()
                .map { items ->
                    items.apply {
                        // Evaluated before any header is added, so at this point the list holds
                        // only connected items.
                        hasConnectedIntegrations = isNotEmpty()
                        if (size > 0) {
                            // The connected header goes first only when something is connected;
                            // the add more header is appended every time, even with nothing
                            // connected.
                            add(0, SectionHeader(R.string.connected))
                        }
                        add(SectionHeader(R.string.add_more))
                        // These checks run on the list being built, which now also holds headers,
                        // so only connected items of the given type matter. Example: with only
                        // Twitter connected, the tail becomes add more, Facebook, then Instagram
                        // if enabled, then groups and pages.
                        if (none { it is SocialIntegrationConnectedViewModel && it.type == SocialType.FB }) {
                            add(SocialIntegrationUnconnectedViewModel(SocialType.FB))
                        }

                        if (none { it is SocialIntegrationConnectedViewModel && it.type == SocialType.TWITTER }) {
                            add(SocialIntegrationUnconnectedViewModel(SocialType.TWITTER))
                        }

                        // Instagram is offered only when it is not connected and the remote config
                        // flag enables it.
                        if (none { it is SocialIntegrationConnectedViewModel && it.type == SocialType.INSTAGRAM }
                                && firebaseConfigRepository.enableClassicInstagramIntegration
                        ) {
                            add(SocialIntegrationUnconnectedViewModel(SocialType.INSTAGRAM))
                        }

                        // Group and page entries depend on the Facebook account, not on connected
                        // groups or pages: they are offered only while no Facebook account is
                        // connected.
                        if (none { it is SocialIntegrationConnectedViewModel && it.type == SocialType.FB }) {
                            add(SocialIntegrationUnconnectedViewModel(SocialType.FB_GROUP))
                            add(SocialIntegrationUnconnectedViewModel(SocialType.FB_PAGE))
                        }
                    }
                }
                .subscribe(ShowIntegrationItemsReference(view),
                        LoadErrorToastReference(view))
                .register(this)
    }

    override fun isDoneEnabled(): Boolean = hasConnectedIntegrations

    /**
     * Every result goes to both the Twitter repository and the Facebook callback manager, in that
     * order.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        twitterRepository.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Emits one view model per stored integration; toList in loadIntegrationItems collects them
     * back into the list that gets headers and connectable entries.
     */
    private fun observeIntegrationItems(): Observable<SocialIntegrationViewModel> =
            integrationsRepository.get()
                    .flattenAsObservable(IntegrationsToIterable)
                    .map(IntegrationToViewModel)

    override fun connectClick(item: SocialIntegrationUnconnectedViewModel) {
        // Logged before the network check, so attempts that later fail are counted too; groups and
        // pages use fixed parameters, and other types pass their type.
        when (item.type) {
            SocialType.FB_GROUP -> analyticsRepository.logEvent(EventType.ADD_INTEGRATION, EventParameter.FACEBOOK_GROUPS)
            SocialType.FB_PAGE -> analyticsRepository.logEvent(EventType.ADD_INTEGRATION, EventParameter.FACEBOOK_PAGES)
            else -> analyticsRepository.logIntegrationChange(EventType.ADD_INTEGRATION, item.type)
        }

        // Fails early with the network error when offline; otherwise reads the first usage value
        // and turns it into the first-integration flag.
        networkStateRepository.requireNetworkConnectedOrError()
                .andThen(userSettingsRepository.observeUserUsage().firstOrError().map(IsFirstIntegrationFunction))
                .flatMap { sendFirstIntegrationEvent ->
                    when (item.type) {
                        // Each branch yields a Completable; toSingleDefault carries the flag
                        // forward only when the flow completes, so a failed connect ends in the
                        // alert instead.
                        SocialType.FB -> fbIntegrationRepository.connect(view.activity)
                        // The page or group list is shown only after the permission check
                        // completes.
                        SocialType.FB_PAGE -> fbPagesRepository.checkPermission(view.activity)
                                .doOnComplete { view.showFbPageList() }

                        SocialType.FB_GROUP -> fbGroupsRepository.checkPermission(view.activity)
                                .doOnComplete { view.showFbGroupList() }

                        SocialType.TWITTER -> twitterRepository.connect(view.activity)

                        SocialType.INSTAGRAM -> instagramRepository.connect(view.activity)

                        // UNKNOWN fails with UnknownIntegrationException, which reaches the alert
                        // handler like any other error.
                        SocialType.UNKNOWN -> Completable.error(UnknownIntegrationException())
                    }.toSingleDefault(sendFirstIntegrationEvent)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { sendFirstIntegrationEvent ->
                            if (sendFirstIntegrationEvent) {
                                // Logged only after a successful connect, based on the usage count
                                // read before the flow started.
                                analyticsRepository.logEvent(EventType.FIRST_INTEGRATION)
                            }
                        }, ErrorAlertFunctionReference(view)
                )
                .register(this)
    }

    override fun disconnectClick(item: SocialIntegrationConnectedViewModel) {
        // Removal is logged on the click, before the user confirms, so dismissed dialogs are
        // counted as well.
        analyticsRepository.logIntegrationChange(EventType.REMOVE_INTEGRATION, item.type)
        view.showDoYouWantDisconnectDialog(item)
    }

    override fun disconnect(item: SocialIntegrationConnectedViewModel) {
        // Picks the repository by type and passes the item's key; completion is ignored, and any
        // error, including the one for UNKNOWN, shows an alert.
        when (item.type) {
            SocialType.FB -> fbIntegrationRepository.disconnect(item.key)
            SocialType.FB_PAGE -> fbPagesRepository.disconnect(item.key)
            SocialType.FB_GROUP -> fbGroupsRepository.disconnect(item.key)
            SocialType.TWITTER -> twitterRepository.disconnect(item.key)
            SocialType.INSTAGRAM -> instagramRepository.disconnect(item.key)
            SocialType.UNKNOWN -> Completable.error(UnknownIntegrationException())
        }.subscribe(
                NoOpAction, DisconnectErrorAlertReference(view)
        ).register(this)

    }
}
