/*
 * Presenter for the account settings screen: it builds the list of settings rows from the
 * signed-in user's state and remote config values, hands that list to the view, and turns taps on
 * rows into screen launches or short Rx flows. The list appears only after bind starts observing
 * the user and premium state, and each new emission rebuilds and replaces the whole list. Every
 * subscription, including the one-shot flows behind row taps, is passed to register together with
 * this presenter. Errors go to the view as a toast for the list stream and as alerts for user
 * actions.
 */
package com.obvavo.beam.presentation.accountSettings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.accountSettings.brandSettings.BrandSettingsActivity
import com.obvavo.beam.presentation.accountSettings.helpSettings.HelpSettingsActivity
import com.obvavo.beam.presentation.accountSettings.legalSettings.LegalSettingsActivity
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.buySubscription.BuySubscriptionActivity
import com.obvavo.beam.presentation.debug.DebugActivity
import com.obvavo.beam.presentation.deleteAccount.DeleteAccountActivity
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.notificationSettings.NotificationSettingsActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.AppInvitesRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RateAppRepository
import com.obvavo.beam.repositories.SHORT_TIMEOUT
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.TutorialRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.tools.PlayStoreUtils
import com.google.firebase.auth.FirebaseUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class AccountSettingsPresenter(private val authStateRepository: AuthStateRepository,
                               private val authenticationRepository: AuthenticationRepository,
                               private val subscriptionRepository: SubscriptionRepository,
                               private val appInvitesRepository: AppInvitesRepository,
                               private val networkStateRepository: NetworkStateRepository,
                               private val rateAppRepository: RateAppRepository,
                               private val tutorialRepository: TutorialRepository,
                               private val analyticsRepository: AnalyticsRepository,
                               private val firebaseConfigRepository: FirebaseConfigRepository)
    : BaseAnalyticsPresenter<AccountSettingsContract.View>(analyticsRepository, ScreenName.SETTINGS), AccountSettingsContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // For each logged-in user, premium emissions are mapped into one state object;
        // isGetResponseUser is read again on every emission instead of being cached.
        val disposable: Disposable = authStateRepository
                .observeOnlyForLoggedInUser { firebaseUser ->
                    subscriptionRepository.observePremiumUser()
                            .map { isPremium ->
                                UserWithPremiumState(firebaseUser, isPremium, authStateRepository.isGetResponseUser())
                            }
                }
                .subscribe({ state ->
                    buildSettingsItems(state.user, state.isPremium, state.isGetResponseUser)
                }, view::handleErrorAndShowToast)

        register(disposable, this)
    }

    /**
     * Row order here is display order. For example, an anonymous user with no social URLs gets
     * AnonymousUser, social media integration, notifications, invite friends, the Information
     * title, tutorial, help, rate app, legal information and then Version. A signed-in free user
     * also gets buy pro after the profile row, brand settings after notifications, and delete
     * account after legal information.
     */
    private fun buildSettingsItems(firebaseUser: FirebaseUser, isPremium: Boolean, isGetResponseUser: Boolean) {
        val items = ArrayList<AccountSettingsContract.Item>()

        if (firebaseUser.isAnonymous) {
            items.add(AccountSettingsContract.AnonymousUser(1))
        } else {
            items.add(AccountSettingsContract.UserSettingsModel(firebaseUser, isPremium))

            // Buy pro appears only when the user is neither premium nor a GetResponse user, so
            // either flag alone hides it.
            if (!isPremium && !isGetResponseUser) {
                items.add(AccountSettingsContract.Link(R.string.buy_pro))
            }
        }

        items.add(AccountSettingsContract.Link(R.string.social_media_integration))
        items.add(AccountSettingsContract.Link(R.string.notifications))

        if (!firebaseUser.isAnonymous) {
            items.add(AccountSettingsContract.Link(R.string.brandSettings))
        }

        items.add(AccountSettingsContract.Link(R.string.invite_friends))
        items.add(AccountSettingsContract.Title(R.string.information))
        items.add(AccountSettingsContract.Link(R.string.show_tutorial))
        items.add(AccountSettingsContract.Link(R.string.help))
        items.add(AccountSettingsContract.Link(R.string.rate_app))
        items.add(AccountSettingsContract.Link(R.string.legal_information))

        if (!firebaseUser.isAnonymous) {
            items.add(AccountSettingsContract.Link(R.string.delete_account))
        }

        // The follow-us row is added only when at least one social URL is configured; all three
        // URLs are passed as they are, so some of them may be absent.
        if (firebaseConfigRepository.hasAnySocialUrls) {
            val socialModel = AccountSettingsContract.FollowUsModel(
                    firebaseConfigRepository.facebookSocialUrl,
                    firebaseConfigRepository.instagramSocialUrl,
                    firebaseConfigRepository.twitterSocialUrl
            )

            items.add(socialModel)
        }

        // Version is always the last row, after the optional follow-us row.
        items.add(AccountSettingsContract.Version(2))
        view.setData(items)
    }

    /**
     * The logout call runs before the login screen opens, so that screen starts after sign-out has
     * been requested.
     */
    override fun logoutClick() {
        authenticationRepository.logout()
        view.openLogin()
    }

    /**
     * The success handler is empty; the list refreshes through the bind subscription once the auth
     * state changes, and failures appear as an alert.
     */
    override fun loginClick() {
        val disposable = authenticationRepository
                .reLoginIfAnonymous(view.activity, ReLoginReason.RE_LOGIN)
                .subscribe({ }, view::handleErrorAndShowAlert)

        register(disposable, this)
    }

    override fun onSocialMediaClick(url: String) {
        view.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    override fun openMenu(item: AccountSettingsContract.Link) {
        // The row is matched by its title resource id; an id with no branch here does nothing when
        // tapped.
        when (item.titleResId) {
            R.string.social_media_integration -> openSocialMediaIntegrations()
            R.string.notifications -> view.startActivity(NotificationSettingsActivity::class.java)
            // The upgrade reason is passed under a literal extra key that the subscription screen
            // has to read with the same string.
            R.string.buy_pro -> view.startActivity(BuySubscriptionActivity::class.java, intentInitializer = {
                putExtra("EXTRA_UPGRADE_REASON_KEY", BuyProReason.BUY_PRO)
            })
            R.string.brandSettings -> view.startActivity(BrandSettingsActivity::class.java)
            R.string.show_tutorial -> showTutorial()
            R.string.help -> view.startActivity(HelpSettingsActivity::class.java)
            R.string.rate_app -> rateApp()
            R.string.legal_information -> view.startActivity(LegalSettingsActivity::class.java)
            R.string.delete_account -> view.startActivity(DeleteAccountActivity::class.java)
            R.string.invite_friends -> inviteFriends()
            R.string.debug -> view.startActivity(DebugActivity::class.java)
        }
    }

    private fun showTutorial() {
        analyticsRepository.logEvent(EventType.SETTINGS, EventParameter.SHOW_TUTORIAL)

        // The loader is shown only after the network check completes, so an offline user sees the
        // error alert with no loader. doFinally hides it on success, error or disposal, and the
        // timeout of SHORT_TIMEOUT seconds runs on the main thread so its error reaches the view
        // there.
        val disposable = networkStateRepository.requireNetworkConnectedOrError()
                .doOnComplete { view.showLoader(R.string.loading) }
                .andThen(tutorialRepository.getShortTutorial())
                .doFinally { view.hideLoader() }
                .timeout(SHORT_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({ template ->
                    view.startActivity(EditorActivity::class.java, intentInitializer = {
                        putExtra("beamKey", template)
                    })
                }, view::handleErrorAndShowAlert)

        register(disposable, this)
    }

    /**
     * The event is logged before the network check, so it is recorded even when the device is
     * offline.
     */
    private fun rateApp() {
        analyticsRepository.logEvent(EventType.RATE_APP_SETTINGS)

        // The store opens and the never-again flag is set only if the device is online; otherwise
        // an alert is shown and neither happens.
        val disposable = networkStateRepository.requireNetworkConnectedOrError()
                .subscribe(
                        { PlayStoreUtils.openBeamApp(view.activity); rateAppRepository.setupNeverAgain() },
                        view::handleErrorAndShowAlert
                )

        register(disposable, this)
    }

    /**
     * Anonymous users must sign in first with the ADD_INTEGRATION reason; the integrations screen
     * opens only after that stream completes without error.
     */
    private fun openSocialMediaIntegrations() {
        val disposable = authenticationRepository
                .reLoginIfAnonymous(view.activity, ReLoginReason.ADD_INTEGRATION)
                .subscribe(
                        { view.startActivity(SocialMediaIntegrationsActivity::class.java) },
                        view::handleErrorAndShowAlert
                )

        register(disposable, this)
    }

    private fun inviteFriends() {
        // Unlike showTutorial, the loader is shown as soon as the chain is subscribed, before the
        // network check, so an offline user briefly sees it before doFinally hides it and the
        // alert appears.
        val disposable = networkStateRepository.requireNetworkConnectedOrError()
                .andThen(appInvitesRepository.createShareInviteIntent())
                .doOnSubscribe { view.showLoader(R.string.generating_invite_link) }
                .doFinally { view.hideLoader() }
                .timeout(SHORT_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({ view.activity.startActivityForResult(it, 100) },
                        view::handleErrorAndShowAlert)

        register(disposable, this)
    }
}
