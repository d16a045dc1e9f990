/*
 * Coordinates the app's main screen: binding starts background work (unfinished-editor check,
 * integration state, subscription check, default badge caching, push token upload) and then picks
 * the first page. Menu clicks log an analytics event and either place a fragment in the view's
 * container or start an activity. Screen requests arrive as an AppScreenToOpen in the launch
 * extras or in a result for MAIN_PRESENTER_REQUEST_CODE, and openScreenFromBundle routes them.
 * pendingBundle carries category arguments from that routing into newBeamClick, which uses them
 * once and clears them. Each Rx subscription is passed to register(this).
 */
package com.obvavo.beam.presentation.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.CategoryType
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.accountSettings.AccountSettingsFragment
import com.obvavo.beam.presentation.accountSettings.brandSettings.BrandSettingsActivity
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.chooseBeam.ChooseBeamFragment
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceActivity
import com.obvavo.beam.presentation.dashboard.DashboardFragment
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.presentation.login.LoginActivity
import com.obvavo.beam.presentation.myBeams.MyBeamsFragment
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.caches.ImageCacheRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import retrofit2.HttpException

class MainPresenter(private val integrationStateRepository: IntegrationStateRepository,
                    private val subscriptionRepository: SubscriptionRepository,
                    private val userSettingsRepository: UserSettingsRepository,
                    private val analyticsRepository: AnalyticsRepository,
                    private val badgesRepository: BadgesRepository,
                    private val imageCacheRepository: ImageCacheRepository,
                    private val undoRedoRepository: UndoRedoRepository,
                    private val authenticationRepository: AuthenticationRepository,
                    private val authStateRepository: AuthStateRepository)
    : BasePresenter<MainContract.View>(), MainContract.Presenter {

    companion object {

        /**
         * Only results with this request code are routed by onActivityResult.
         */
        const val MAIN_PRESENTER_REQUEST_CODE = 612
        /**
         * Bundle key whose value is read as an AppScreenToOpen.
         */
        const val MAIN_PRESENTER_INTENT_SCREEN_NAME = "first_app_screen"
    }

    // Arguments for the next ChooseBeamFragment opened from the menu
    private var pendingBundle: Bundle? = null

    /**
     * The dashboard is opened only when there is no saved state. A recreated activity therefore
     * keeps its current page instead of being reset.
     */
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {

        restoreUnfinishedWork()
        integrationStateRepository.observeIntegrationsChanges()

        integrationStateRepository.checkStateAndGetDisconnectedNames()
                .subscribe({ view.showDisconnectedIntegrationDialog(it) }, { view.handleErrorSilently(it) })
                .register(this)

        // Success is ignored. Only errors are acted on, through handleSubscriptionCheckError.
        subscriptionRepository.startSubscriptionCheckObserver()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({  }, {
                    handleSubscriptionCheckError(it)
                })
                .register(this)

        // Downloads the default badge image into the image cache. Any failure is handled silently,
        // so the screen is not interrupted.
        badgesRepository.getDefaultBadgeUrl(true)
                .flatMapCompletable {
                    val uri = Uri.parse(it.downloadUrl)
                    imageCacheRepository.fetch(uri) }
                .subscribe({}, {view.handleErrorSilently(it)})
                .register(this)


        userSettingsRepository.uploadFCMTokenToServer()

        if (savedInstanceState == null) {
            openDashboard()
        }

        // Runs after the dashboard is opened, so a requested screen replaces it.
        extras?.let { openScreenFromBundle(it) }
    }

    private fun handleSubscriptionCheckError(it: Throwable) {
        // A 401 response forces a logout. Other errors, such as a 500 or a network failure, are
        // handled silently.
        if (it is HttpException && it.code() == 401){
            logoutOnUnauthorized()
        } else {
            view.handleErrorSilently(it)
        }
    }

    private fun logoutOnUnauthorized() {
        analyticsRepository.logEvent(EventType.FORCED_LOGOUT)
        authenticationRepository.logout()
        // NEW_TASK together with CLEAR_TASK drops the current task, so Back cannot return to this
        // screen after logout.
        view.startActivity(LoginActivity::class.java) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }

    private fun restoreUnfinishedWork() {
        // The user is asked only when true is emitted. Their answer leads to openUnfinishedWork or
        // ignoreUnfinishedWork.
        undoRedoRepository.hasStateToRestore()
                .subscribe({ if (it) view.askForUnfinishedBeam() }, view::handleErrorSilently)
                .register(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        // All three conditions must hold. A cancelled result, another request code or a null
        // intent is ignored.
        if (requestCode == MAIN_PRESENTER_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            intent.extras?.let { openScreenFromBundle(it) }
        }
    }

    private fun openScreenFromBundle(bundle: Bundle) {

        // The as? cast gives null when the key is missing or holds another type, and null falls
        // through to the no-op else branch.
        when (bundle.getSerializable(MAIN_PRESENTER_INTENT_SCREEN_NAME) as? AppScreenToOpen) {
            AppScreenToOpen.DASHBOARD -> view.selectPage(R.id.menu_dashboard)
            AppScreenToOpen.MY_BEAMS -> view.selectPage(R.id.menu_my_beams)
            AppScreenToOpen.ADD -> view.selectPage(R.id.menu_new_beam)
            AppScreenToOpen.ADD_WITH_NEWEST -> {
                // pendingBundle is set before selectPage. If the tab listener calls newBeamClick,
                // that call uses the bundle and clears it, and the null check below then prevents
                // opening the page a second time.
                pendingBundle = Bundle().apply { putSerializable("selected_category_type", CategoryType.LATEST) }
                view.selectPage(R.id.menu_new_beam)
                // The tab listener skips a tab that is already selected, so the page is opened here.
                if (pendingBundle != null) newBeamClick()
            }
            AppScreenToOpen.ADD_WITH_CATEGORY_KEY -> {
                pendingBundle = Bundle().apply {
                    putSerializable("selected_category_type", CategoryType.CATEGORY)
                    // The category key is copied from the incoming bundle and is null if that
                    // bundle lacks it.
                    putString("selected_category_key", bundle.getString("selected_category_key"))
                }
                view.selectPage(R.id.menu_new_beam)
                if (pendingBundle != null) newBeamClick()
            }
            AppScreenToOpen.SETTINGS -> view.selectPage(R.id.menu_settings)
            // These two targets go through reLoginIfAnonymous before their activity is started.
            AppScreenToOpen.MANAGE_SOCIAL_MEDIA -> reLoginAndOpenSocialMedia()
            AppScreenToOpen.CHOOSE_BUSINESS_TYPE -> reLoginAndOpenBrandSettings()
            else -> {}
        }
    }

    private fun reLoginAndOpenBrandSettings() {
        // The activity is started only when re-login completes. Any error is shown to the user as
        // an alert.
        authenticationRepository.reLoginIfAnonymous(view.activity, ReLoginReason.BRAND_SETTINGS)
                .subscribe({ view.startActivity(BrandSettingsActivity::class.java) }, view::handleErrorAndShowAlert)
                .register(this)
    }

    private fun reLoginAndOpenSocialMedia() {
        authenticationRepository.reLoginIfAnonymous(view.activity, ReLoginReason.ADD_INTEGRATION)
                .subscribe({ view.startActivity(SocialMediaIntegrationsActivity::class.java) }, view::handleErrorAndShowAlert)
                .register(this)
    }

    override fun openSocialMediaIntegrations() {
        // Logs AUTO_DISCONNECT_DIALOG, not a MENU event, before opening integrations.
        analyticsRepository.logEvent(EventType.AUTO_DISCONNECT_DIALOG)
        view.startActivity(SocialMediaIntegrationsActivity::class.java)
    }

    private fun openDashboard() { view.openInContainer(DashboardFragment()) }

    override fun dashboardClick() {

        analyticsRepository.logEvent(EventType.MENU, EventParameter.DASHBOARD)
        openDashboard()
    }

    override fun myBeamsClick() {

        analyticsRepository.logEvent(EventType.MENU, EventParameter.BEAMS)
        view.openInContainer(MyBeamsFragment())
    }

    /**
     * ChooseBeamFragment gets pendingBundle as its arguments. After a plain menu tap those
     * arguments are null.
     */
    override fun newBeamClick() {

        analyticsRepository.logEvent(EventType.MENU, EventParameter.ADD)
        val chooseBeamFragment = ChooseBeamFragment()
        chooseBeamFragment.arguments = pendingBundle
        view.openInContainer(chooseBeamFragment)
        // Cleared so that a later menu tap does not reuse the previous category selection.
        pendingBundle = null
    }

    override fun settingsClick() {

        analyticsRepository.logEvent(EventType.MENU, EventParameter.SETTINGS)
        view.openInContainer(AccountSettingsFragment())
    }

    override fun openUnfinishedWork() {
        // Only the second component of the restored value is used. Its beam is passed to
        // EditorActivity under "beamKey", and failures are shown as a toast.
        undoRedoRepository.restoreState()
                .subscribe({ (_, historyItem) ->
                    view.startActivity(EditorActivity::class.java) {
                        putExtra("beamKey", historyItem.beam)
                    }
                }, view::handleErrorAndShowToast)
                .register(this)
    }

    override fun ignoreUnfinishedWork() {
        // Discards the saved editor state instead of restoring it.
        undoRedoRepository.clearState()
    }

    override fun createClick() {

        analyticsRepository.logEvent(EventType.MENU, EventParameter.CREATE)
        view.startActivity(CreateChooseSourceActivity::class.java)
    }
}
