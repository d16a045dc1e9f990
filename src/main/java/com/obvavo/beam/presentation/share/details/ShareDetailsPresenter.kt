/*
 * Drives the share-details screen: bind reads the beam and content type from the extras, then
 * subscribes to the disconnected-integration check, the integrations list and the description
 * source, pushing results into the view. User actions then start the share flow, save a draft,
 * save to the phone or multimedia library, or navigate away, each as an RxJava chain whose errors
 * go to one of the small consumer classes and whose disposable is registered on the presenter.
 * bind must run first, since beam and shareContentType are lateinit and most methods read them.
 * Request code 848 links the description editor launch to its result.
 */
package com.obvavo.beam.presentation.share.details

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.models.database.HasNameAndDescription
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.share.ShareDetails
import com.obvavo.beam.presentation.share.description.ShareDescriptionActivity
import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.LONG_TIMEOUT
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.grmultimedia.GrMultimediaRepository
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.beam.repositories.photos.MediaFileAdder
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class ShareDetailsPresenter(
    private val integrationsRepository: IntegrationsRepository,
    private val activeAnimationRepository: ActiveAnimationRepository,
    private val integrationStateRepository: IntegrationStateRepository,
    private val draftsRepository: DraftsRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val localPhotosRepository: LocalPhotosRepository,
    private val notificationsUiRepository: NotificationsUiRepository,
    private val recordFilesRepository: RecordFilesRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val authStateRepository: AuthStateRepository,
    private val grMultimediaRepository: GrMultimediaRepository,
    private val mediaFileAdder: MediaFileAdder
) : BaseAnalyticsPresenter<ShareDetailsContract.View>(analyticsRepository, ScreenName.SHARE),
    ShareDetailsContract.Presenter {

    companion object {
        /**
         * Key under which bind reads the ShareContentType and startShareFlow writes it back into
         * the share bundle.
         */
        const val CONTENT_TYPE_EXTRA_KEY = "content_type"
    }

    /**
     * Read on each access rather than cached, so it follows the current value of
     * isGetResponseUser.
     */
    override val shouldShowSaveToGr: Boolean
        get() = authStateRepository.isGetResponseUser()

    /**
     * Assigned in bind; reading beam or shareContentType before bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var beam: Beam
    private lateinit var shareContentType: ShareContentType

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // Both the extras and the beamKey parcelable must be present; a missing one throws through
        // the !! operators.
        this.beam = extras!!.getParcelable("beamKey")!!
        view.setBeamSize(beam.width, beam.height)

        // A missing or wrongly typed extra makes this cast throw, since the target type is
        // non-null.
        shareContentType = extras.getSerializable(CONTENT_TYPE_EXTRA_KEY) as ShareContentType

        integrationStateRepository.checkStateAndGetDisconnectedNames()
            .subscribe(
                DisconnectedIntegrationsFunction(view),
                BeamErrorToastFunction(view)
            ).register(this)

        // Runs on every emission: the add button shows only when no integrations exist at all,
        // while the list shows only enabled ones, so with two integrations that are both disabled
        // the button stays hidden and the list is empty.
        integrationsRepository.observe().subscribe({ socialIntegrations ->
            view.setAddIntegrationButtonVisible(socialIntegrations.isEmpty())
            view.showIntegrations(socialIntegrations.filter { it.enabled })
        }, IntegrationsErrorToastFunction(view)).register(this)

        loadDescription()
    }

    override fun onShareClick() {
        // Reads the one-time flag first so the info dialog can come before sharing; the flow then
        // starts either at once or from the dialog's callback.
        userSettingsRepository.isDescriptionInfoShown()
            .subscribe({ descriptionInfoShown ->
                // The description info dialog is shown once, before the first share with a description
                if (!descriptionInfoShown && view.descriptionText.isNotEmpty()) {
                    // The flag is written before the dialog opens, so it is stored even if the
                    // dialog callback never runs.
                    markDescriptionInfoShown()
                    view.showDescriptionInfoDialog { startShareFlow() }
                } else {
                    startShareFlow()
                }
            }, SaveErrorToastFunction(view)).register(this)
    }

    /**
     * Packs the content type, the name and description currently in the view, and the beam into
     * the bundle for the share fragment, reusing the keys that bind reads.
     */
    private fun startShareFlow() {
        val bundle = Bundle()
        bundle.putSerializable(CONTENT_TYPE_EXTRA_KEY, shareContentType)
        bundle.putParcelable("shareDetails", ShareDetails(view.name, view.descriptionText))
        bundle.putParcelable("beamKey", beam)
        view.openShareFragment(bundle)
    }

    private fun loadDescription() {
        // Beams carrying their own name and description fill both fields; other beams get the
        // user's personalized description only when that setting is on, and the name is left
        // untouched.
        if (beam is HasNameAndDescription) {
            view.name = beam.name
            // The explicit cast is needed because a mutable lateinit property cannot be smart
            // cast.
            view.description = (beam as HasNameAndDescription).description
        } else {
            // A false setting is dropped by IsTruePredicate, so the chain completes without
            // touching the view; firstElement takes only the current description and ignores later
            // changes.
            userSettingsRepository.isUserPersonalizedDescriptionEnabled()
                .filter(IsTruePredicate)
                .flatMap { userSettingsRepository.observeUserPersonalizedDescription().firstElement() }
                .subscribe({ description ->
                    view.descriptionText = description
                }, DescriptionErrorToastFunction(view))
                .register(this)
        }
    }

    /**
     * Loads the restored animation once the player is ready; a failure in either the restore or
     * the load shows an alert and goes back.
     */
    override fun onPlayerLoaded() {
        activeAnimationRepository.restoreAnimation()
            .flatMapCompletable { view.loadAnimation(it) }
            .subscribe(
                NoOpAction,
                AnimationErrorAlertFunction(view)
            )
            .register(this)
    }

    override fun onSocialSelectClick() {
        view.startActivity(SelectIntegrationsActivity::class.java)
    }

    /**
     * Opens the integrations screen with the done-button extra set, unlike
     * openSocialMediaIntegrations, which opens it without that extra.
     */
    override fun onAddIntegrationsClick() {
        view.startActivity(
            SocialMediaIntegrationsActivity::class.java,
            intentInitializer = ShowDoneButtonIntentFunction
        )
    }

    /**
     * An explicit info request also sets the flag, so a later share click skips the automatic
     * dialog.
     */
    override fun onDescriptionInfoClick() {
        markDescriptionInfoShown()
        view.showDescriptionInfoDialog()
    }

    /**
     * Persists the flag with no visible success; errors go only to the silent handler.
     */
    private fun markDescriptionInfoShown() {
        userSettingsRepository.setDescriptionInfoShown(true).subscribe(
            SilentNoOpAction,
            SilentErrorFunction(view)
        ).register(this)
    }

    override fun openSocialMediaIntegrations() {
        view.startActivity(SocialMediaIntegrationsActivity::class.java)
    }

    override fun saveDraft() {
        // Logged before any work, so the event is counted even when the save fails.
        analyticsRepository.logEvent(EventType.SAVE_AS_DRAFT)
        // The Draft and its arguments are built when saveDraft is called, from
        // activeAnimationRepository's beam rather than this.beam, with the name and description in
        // the view at that moment. The write runs only after the network check completes, and an
        // error from the check skips it. The chain is bounded by LONG_TIMEOUT seconds on the
        // main-thread scheduler, so a timeout reaches SaveDraftErrorAlertFunction, and doFinally
        // hides the loader on success, error or disposal.
        networkStateRepository.requireNetworkConnectedOrError()
            .andThen(
                draftsRepository.saveDraft(
                    Draft.createFrom(
                        activeAnimationRepository.beam,
                        activeAnimationRepository.productsSourceInfo
                    ).copy(
                        name = view.name,
                        description = view.descriptionText
                    ),
                    activeAnimationRepository.animation
                )
            )
            .doOnSubscribe { view.showLoader() }
            .doFinally { view.hideLoader() }
            .timeout(LONG_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe({
                // On completion the view offers the stay-or-continue choice with the draft-saved
                // message.
                view.showDialogWithStayOrContinue(R.string.after_draft_saved)
            },
                SaveDraftErrorAlertFunction(view)
            ).register(this)
    }

    override fun saveToPhoto() {
        analyticsRepository.logEvent(EventType.SAVE_TO_PHONE)
        // Ratio and template key come from the beam passed in bind.
        analyticsRepository.logEvent(EventType.SAVE_TO_PHONE_RATIO, beam.ratio)
        analyticsRepository.logEvent(EventType.SAVE_TO_PHONE_TEMPLATE_ID, beam.templateKey)
        // Nothing is saved until storage permission is granted; a denial with no rationale to show
        // opens the settings dialog, and a denial that still allows a rationale does nothing.
        MediaFileAdder.requestExternalStoragePermissionIfNeeded(view.activity)
            .subscribe { permission ->
                if (permission.granted) {
                    // The purchase check must complete before the file is sent to the library;
                    // observeOn moves the uri handler to the main thread for the notification and
                    // dialog.
                    val subscribe = subscriptionRepository.buyIfNeeded(
                        view.activity,
                        BuyProReason.SAVE_BEAM
                    )
                        .andThen(mediaFileAdder.sendFileToLIbrary(shareContentType))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ uri ->
                            notificationsUiRepository.showDownloadNotification(uri)
                            view.showDialogWithStayOrContinue(R.string.after_saved_to_photos)
                        }, PhotoSaveErrorAlertFunction(view))

                    subscribe.register(this)
                } else if (!permission.shouldShowRequestPermissionRationale) {
                    view.displaySettingsDialog()
                }
            }.register(this)
    }

    override fun saveToGr() {
        analyticsRepository.logEvent(EventType.SAVE_TO_GR)

        // Unlike saveDraft, no network check or timeout applies here; the loader covers the call
        // and errors become a toast.
        grMultimediaRepository.saveShareInMultimedia(shareContentType)
            .doOnSubscribe { view.showLoader() }
            .doFinally { view.hideLoader() }
            .subscribe({ view.showDialogWithStayOrContinue(R.string.after_saved_to_gr) },
                GrSaveErrorToastFunction(view))
            .register(this)
    }

    override fun onDescriptionFocused() {
        // Request code 848 must match the check in onActivityResult; the current description is
        // passed in for editing.
        view.startActivityForResult(ShareDescriptionActivity::class.java, 848) {
            putExtra("description", view.description)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any other request code or a cancelled result leaves the description unchanged; an OK
        // result must carry the description extra, or the !! throws.
        if (requestCode == 848 && resultCode == Activity.RESULT_OK) {
            with(intent!!) {
                view.description = getStringExtra("description")!!
            }
        }
    }

    /**
     * Clears the active animation state before going to MainActivity with CLEAR_TOP, so if
     * MainActivity is already in the task, the activities above it are closed.
     */
    override fun exit() {
        analyticsRepository.logEvent(EventType.FINISH_SHARING)
        activeAnimationRepository.clearState()
        view.startActivity(MainActivity::class.java, intentInitializer = ClearTopIntentFunction)
    }

    /**
     * Records the choice only; no navigation happens here.
     */
    override fun stayAndContinue() {
        analyticsRepository.logEvent(EventType.STAY_AND_CONTINUE)
    }
}
