/*
 * Decides which screen the app opens at launch and starts it, finishing the routing screen. bind
 * records a target from the intent's deep-link query or, failing that, from launch extras, storing
 * it in screenToOpen plus the matching id field. The view then calls doAfterPlayServicesCheck or
 * fetchConfigAndStartApp, which reach routeToStartScreen once remote config is present. That
 * method may first detour through fetchAppLinkData, which can fill the same fields and then
 * re-enter it with appLinkFetched set. Deep-link failures go through resetLaunchState, which
 * clears the target so routing falls back to main, tutorial or welcome.
 */
package com.obvavo.beam.presentation.route

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.extensions.AppLinkDataRx
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Tutorial
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.buySubscription.BuySubscriptionActivity
import com.obvavo.beam.presentation.create.funnelList.FunnelListActivity
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.main.AppScreenToOpen
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsActivity
import com.obvavo.beam.presentation.welcome.WelcomeActivity
import com.obvavo.beam.repositories.AppInvitesRepository
import com.obvavo.beam.repositories.AppLinkDataEmpty
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SHORT_TIMEOUT
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.TutorialRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RoutePresenter(
    private val authStateRepository: AuthStateRepository,
    private val authRepository: AuthenticationRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val twitterRepository: TwitterRepository,
    private val tutorialRepository: TutorialRepository,
    private val beamListRepository: BeamListRepository,
    private val localSettingsRepository: LocalSettingsRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val appInvitesRepository: AppInvitesRepository,
    private val etsyRepository: EtsyRepository
) : BasePresenter<RouteContract.View>(), RouteContract.Presenter {

    /**
     * Query-parameter names read from deep links and app-link target URIs; AUTOFUNNEL_ID_KEY is
     * only read from the intent's deep link.
     */
    companion object {
        const val DEEP_LINK_CATEGORY_ID_KEY = "categoryId"
        const val DEEP_LINK_TEMPLATE_ID_KEY = "templateId"
        const val DEEP_LINK_TUTORIAL_KEY = "tutorial"
        const val DEEP_LINK_MANAGE_SOCIAL_MEDIA_KEY = "manageSocialMedia"
        const val DEEP_LINK_CHOOSE_BUISNESS_TYPE_KEY = "chooseBusinessType"
        const val AUTOFUNNEL_ID_KEY = "autofunnelId"
    }

    /**
     * Target chosen by bind or fetchAppLinkData; when it is null, routing depends only on login
     * state and remote config.
     */
    private var screenToOpen: AppScreenToOpen? = null

    /**
     * Set only from the beamKey launch extra and read by openBeamDetails for
     * PUBLISHED_BEAM_DETAILS.
     */
    private var publishedBeamKey: String? = null
    /**
     * categoryId and templateId come from a deep link or from app-link data; routeToStartScreen
     * follows their screens only when the id is non-null.
     */
    private var categoryId: String? = null
    private var templateId: String? = null
    private var autofunnelId: String? = null

    /**
     * set when the launch extras name no screen, so app link data
     * is fetched before routing to the start screen
     */
    private var needsAppLinkFetch = false


    /**
     * Deep links take precedence: extras are read only when the intent has no URI or the URI names
     * no recognised parameter, and with null extras nothing is set, so needsAppLinkFetch stays
     * false.
     */
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {

        if (parseDeepLink()) return

        extras?.run {
            readScreenFromExtras(this)
        }
    }

    /**
     * Returns true only when the intent URI selects a screen. Checks run in a fixed order and the
     * first match wins, so ?categoryId=5&templateId=9 opens the category screen, while
     * ?categoryId=&templateId=9 opens the editor because an empty id is skipped.
     */
    private fun parseDeepLink(): Boolean {

        view.activity.intent?.data?.let { data ->

            appInvitesRepository.checkDynamicLink(view.activity.intent)

            // The dynamic-link check above runs for every intent URI, even one that matches no key
            // below.
            screenToOpen = when {

                data.hasNonEmptyQueryParameter(DEEP_LINK_CATEGORY_ID_KEY) -> {
                    categoryId = data.getQueryParameter(DEEP_LINK_CATEGORY_ID_KEY)
                    AppScreenToOpen.ADD_WITH_CATEGORY_KEY
                }

                data.hasNonEmptyQueryParameter(DEEP_LINK_TEMPLATE_ID_KEY) -> {
                    templateId = data.getQueryParameter(DEEP_LINK_TEMPLATE_ID_KEY)
                    AppScreenToOpen.BEAM_EDITOR
                }

                data.hasNonEmptyQueryParameter(AUTOFUNNEL_ID_KEY) -> {
                    autofunnelId = data.getQueryParameter(AUTOFUNNEL_ID_KEY)
                    AppScreenToOpen.FUNNEL_LIST
                }

                data.hasQueryParameter(DEEP_LINK_TUTORIAL_KEY) -> {
                    AppScreenToOpen.TUTORIAL
                }

                data.hasQueryParameter(DEEP_LINK_MANAGE_SOCIAL_MEDIA_KEY) -> {
                    AppScreenToOpen.MANAGE_SOCIAL_MEDIA
                }

                data.hasQueryParameter(DEEP_LINK_CHOOSE_BUISNESS_TYPE_KEY) -> {
                    AppScreenToOpen.CHOOSE_BUSINESS_TYPE
                }

                else -> {
                    // Returns from parseDeepLink itself before screenToOpen is assigned, so bind
                    // falls back to the extras.
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Only one branch applies, in this order: an explicit first_app_screen, a NEW_TEMPLATES
     * notification type, then a beamKey. Extras matching none, including a type with another value
     * and no beamKey, leave the decision to app-link data.
     */
    private fun readScreenFromExtras(extras: Bundle) {

        when {
            extras.containsKey("first_app_screen") -> {
                screenToOpen = extras.getSerializable("first_app_screen") as AppScreenToOpen
            }

            extras.containsKey("type") &&
                    extras.getString("type") == NotificationType.NEW_TEMPLATES.name -> {
                screenToOpen = AppScreenToOpen.ADD_WITH_NEWEST
            }

            extras.containsKey("beamKey") -> {
                screenToOpen = AppScreenToOpen.PUBLISHED_BEAM_DETAILS
                publishedBeamKey = extras.getString("beamKey")
            }

            else -> {
                needsAppLinkFetch = true
            }
        }
    }

    /**
     * With config already present, the refresh runs in the background with both outcomes ignored
     * and routing proceeds at once; otherwise the gap is reported silently and routing waits on a
     * full fetch.
     */
    override fun doAfterPlayServicesCheck() {

        if (firebaseConfigRepository.hasRemoteData) {
            firebaseConfigRepository.fetchConfig().subscribe({}, {})
            routeToStartScreen()

        } else {
            (Error("Missing fields: ${firebaseConfigRepository.missingRemoteData}")).run {
                view.handleErrorSilently(this)
            }
            fetchConfigAndStartApp()
        }
    }

    /**
     * With no network the chain fails before fetching and takes the error branch. The loader is
     * shown when the fetch completes, just before the success action runs; if config is still
     * incomplete, hideLoader switches to the retry state whose button calls this method again.
     */
    override fun fetchConfigAndStartApp() {

        networkStateRepository.requireNetworkConnectedOrError()
            .andThen(firebaseConfigRepository.fetchConfig())
            .doOnComplete { view.showLoader() }
            .subscribe(
                Action {
                    if (firebaseConfigRepository.hasRemoteData) {
                        routeToStartScreen()
                    } else {
                        view.hideLoader()
                        view.handleErrorAndShowToast(
                            Error("Still missing fields: ${firebaseConfigRepository.missingRemoteData}")
                        )
                    }
                },
                Consumer {
                    view.hideLoader()
                    view.handleErrorAndShowToast(it)
                }
            ).register(this)
    }

    /**
     * Branches are tried in order, and the template, category and funnel branches honour a
     * deep-link target regardless of login. Etsy and Twitter initialisation repeats on each call,
     * including the second pass after app-link data.
     */
    private fun routeToStartScreen(appLinkFetched: Boolean = false) {

        etsyRepository.tryInit()

        twitterRepository.tryInitTwitterSdk(view.activity)

        // appLinkFetched prevents a second fetch, since fetchAppLinkData and resetLaunchState both
        // call back with true.
        if (needsAppLinkFetch && !appLinkFetched) {
            fetchAppLinkData()
        } else {
            if (screenToOpen == AppScreenToOpen.BEAM_EDITOR && templateId != null) {
                openTemplateEditor(templateId!!)
            } else if (screenToOpen == AppScreenToOpen.ADD_WITH_CATEGORY_KEY && categoryId != null) {
                openCategoryAddScreen(categoryId!!)
            } else if (authStateRepository.isGetResponseUser() && screenToOpen == AppScreenToOpen.FUNNEL_LIST) {
                openFunnelList()
            } else if (authStateRepository.isUserLoggedIn) {

                FirebaseCrashlytics
                    .getInstance()
                    .setUserId(authStateRepository.uid)

                // Reached only for a logged-in user; a target with no handler here, for example a
                // first_app_screen of ADD_WITH_CATEGORY_KEY with no categoryId, lands in else and
                // opens MainActivity.
                when (screenToOpen) {
                    AppScreenToOpen.PUBLISHED_BEAM_DETAILS -> {
                        openBeamDetails()
                    }

                    AppScreenToOpen.ADD_WITH_NEWEST -> {
                        // ADD_WITH_NEWEST is passed on as first_app_screen with no selected
                        // category.
                        openCategoryAddScreen(null)
                    }

                    AppScreenToOpen.MANAGE_SOCIAL_MEDIA,
                    AppScreenToOpen.CHOOSE_BUSINESS_TYPE -> {
                        openScreenAfterLogin(screenToOpen!!)
                    }

                    AppScreenToOpen.TUTORIAL -> {
                        openShortTutorial()
                    }

                    AppScreenToOpen.BUY_PRO -> {
                        view.startActivityAndFinish(BuySubscriptionActivity::class.java) {
                            putExtra(
                                "EXTRA_UPGRADE_REASON_KEY",
                                BuyProReason.UPGRADE_NOTIFICATION
                            )
                        }
                    }

                    else -> {
                        view.startActivityAndFinish(MainActivity::class.java)
                    }
                }

            } else if (firebaseConfigRepository.tutorialAsWelcome()) {
                openAnonymousTutorial()

            } else {
                view.startActivityAndFinish(WelcomeActivity::class.java)
            }
        }
    }

    /**
     * When isEditorRunning is true the app's launch intent is restarted instead of the target; the
     * main, template and app-link paths use the same check.
     */
    private fun openFunnelList() {
        if (localSettingsRepository.isEditorRunning) {
            view.startLaunchIntentAndFinish()
        } else {
            // NEW_TASK with CLEAR_TASK drops the existing task so the funnel list starts a fresh
            // one; openFunnelId is null when FUNNEL_LIST came from extras instead of a deep link.
            view.startActivityAndFinish(FunnelListActivity::class.java) {
                addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                putExtra("openFunnelId", autofunnelId)
            }
        }
    }

    /**
     * Load failures show an alert and go back instead of falling back to another screen.
     */
    private fun openShortTutorial() {
        tutorialRepository.getShortTutorial()
            .subscribe(
                ::openTutorial,
                view::handleErrorAndShowAlertAndBack
            )
            .register(this)
    }

    /**
     * The extended tutorial is requested only after anonymous sign-in completes; a failure in
     * either step shows an alert and goes back.
     */
    private fun openAnonymousTutorial() {
        authRepository.loginAnonymously()
            .andThen(tutorialRepository.getExtendedTutorial())
            .subscribe(
                ::openTutorial,
                view::handleErrorAndShowAlertAndBack
            )
            .register(this)
    }

    private fun openScreenAfterLogin(screenToOpen: AppScreenToOpen) {

        launchMainWithExtras {
            putExtra("first_app_screen", screenToOpen)
        }
    }

    /**
     * The tutorial travels under the beamKey extra, the same key openTemplateEditor uses for a
     * template.
     */
    private fun openTutorial(tutorial: Tutorial) {
        view.startActivityAndFinish(EditorActivity::class.java) {
            putExtra("openMainAfterEditorFinish", true)
            putExtra("beamKey", tutorial)
        }
    }

    /**
     * first_app_screen carries the current target, ADD_WITH_CATEGORY_KEY or ADD_WITH_NEWEST, and
     * the category extra is added only when one is given.
     */
    private fun openCategoryAddScreen(selectedCategory: String?) {

        launchMainWithExtras {

            putExtra("first_app_screen", screenToOpen)

            selectedCategory?.let {
                putExtra("selected_category_key", it)
            }
        }
    }

    /**
     * setFlags replaces any flags already on the intent before the caller's extras are applied; a
     * sign-in failure is logged silently and routing restarts from a cleared target.
     */
    private fun launchMainWithExtras(extras: Intent.() -> Unit) {
        if (localSettingsRepository.isEditorRunning) {
            view.startLaunchIntentAndFinish()

        } else {
            authRepository.loginAnonymouslyIfNeeded()
                .subscribe(
                    {
                        view.startActivityAndFinish(MainActivity::class.java) {
                            setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            extras()
                        }
                    },
                    {
                        view.handleErrorSilently(it)
                        resetLaunchState()
                    }
                ).register(this)
        }
    }

    /**
     * Waits at most SHORT_TIMEOUT seconds for app link data, and a timeout takes the error branch
     * like any other failure.
     */
    private fun fetchAppLinkData() {

        if (!localSettingsRepository.isEditorRunning) {

            AppLinkDataRx.fetchAppLinkData(view.activity)
                .map {
                    it.targetUri?.run {

                        // A missing target URI or an empty query leaves every field unchanged, so
                        // the second routing pass sees no target.
                        if (query?.isNotEmpty() == true) {

                            // there should be only template, or category so we are just checking which is not null
                            templateId = getQueryParameter(DEEP_LINK_TEMPLATE_ID_KEY)
                            // Template wins over category: for ?categoryId=7 templateId is null,
                            // so categoryId becomes 7 and the category screen is chosen; a query
                            // with neither key, such as ?ref=x, throws and takes the error path.
                            if (templateId == null) {
                                categoryId = getQueryParameter(DEEP_LINK_CATEGORY_ID_KEY)
                                screenToOpen = AppScreenToOpen.ADD_WITH_CATEGORY_KEY
                            } else {
                                screenToOpen = AppScreenToOpen.BEAM_EDITOR
                            }

                            if (templateId == null && categoryId == null) {
                                throw Exception("Can't start app with this query: $this")
                            }
                        }
                    }
                    Unit
                }
                .ignoreElement()
                .timeout(SHORT_TIMEOUT, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        routeToStartScreen(true)
                    },
                    {
                        // AppLinkDataEmpty is not reported, but every failure still resets and
                        // routes to the default start screen.
                        if (it !is AppLinkDataEmpty) {
                            view.handleErrorSilently(it)
                        }
                        resetLaunchState()
                    }
                ).register(this)

        } else {
            view.startLaunchIntentAndFinish()
        }
    }

    /**
     * With screenToOpen null and appLinkFetched true, routing can only reach MainActivity, the
     * anonymous tutorial or the welcome screen, none of which call back here, so this cannot
     * recurse.
     */
    private fun resetLaunchState() {
        // in case of error just go to the start screen
        needsAppLinkFetch = false
        templateId = null
        screenToOpen = null
        routeToStartScreen(true)
    }

    /**
     * The template is requested only after anonymous sign-in succeeds; a failure in either step is
     * reported silently and routing restarts from a cleared target.
     */
    private fun openTemplateEditor(templateId: String) {

        if (localSettingsRepository.isEditorRunning) {
            view.startLaunchIntentAndFinish()
        } else {

            authRepository.loginAnonymouslyIfNeeded()
                .andThen(beamListRepository.getTemplate(templateId))
                .subscribe(
                    { beam ->
                        view.startActivityAndFinish(EditorActivity::class.java) {
                            setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                            putExtra("openMainAfterEditorFinish", true)
                            putExtra("beamKey", beam)
                        }
                    },
                    {
                        view.handleErrorSilently(it)
                        resetLaunchState()
                    }
                ).register(this)
        }
    }

    private fun openBeamDetails() {
        view.startActivityAndFinish(BeamDetailsActivity::class.java) {
            putExtra("beamKey", publishedBeamKey!!)
        }
    }

    /**
     * Called when the security provider cannot be installed, so the routing screen simply closes.
     */
    override fun onProviderInstallerNotAvailable() {
        view.finish()
    }
}

/**
 * False for a missing parameter and for an empty value, so ?templateId= does not count.
 */
fun Uri.hasNonEmptyQueryParameter(parameterName: String): Boolean {
    val value = getQueryParameter(parameterName)
    return !(value == null || value.isEmpty())
}

/**
 * True whenever the name appears in the query, with or without a value, as in a bare ?tutorial.
 */
fun Uri.hasQueryParameter(parameterName: String): Boolean {
    return queryParameterNames.contains(parameterName)
}
