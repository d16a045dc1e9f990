/*
 * Runs the sharing screen for a beam. bind reads the beam, content type and size from extras, then
 * builds a ShareState or restores one from the saved Bundle. In the fresh case it first stores a
 * PublishedBeam record, unless integrations were passed in. startSharing then shares to each
 * integration in three priority groups, run one after another. Each success adds a share item to
 * the published beam and moves the integration into integrationsSuccess, each failure adds an
 * entry to integrationsError, and updateProgress recomputes the screen state after every change.
 * shareState is the state all methods share, so bind must run before any other call.
 */
package com.obvavo.beam.presentation.share.upload

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.obvavo.beam.extensions.isGetResponseUser
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.UnknownIntegrationException
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.presentation.askNotification.AskNotificationActivity
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsActivity
import com.obvavo.beam.presentation.share.upload.error.UploadErrorActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.LONG_TIMEOUT
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.grmultimedia.GrMultimediaRepository
import com.obvavo.beam.repositories.integrations.SocialIntegrationsErrorsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.obvavo.beam.repositories.share.FacebookSdkShareRepository
import com.obvavo.beam.repositories.share.GraphApiFbShareRepository
import com.obvavo.beam.repositories.share.InstagramShareRepository
import com.obvavo.beam.repositories.share.TwitterShareRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.TemplateStatsRepository
import com.obvavo.beam.R
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Each Rx subscription this presenter opens is passed to register together with this presenter.
 */
class UploadPresenter(private val integrationsRepository: IntegrationsRepository,
                      private val twitterShareRepository: TwitterShareRepository,
                      private val instagramShareRepository: InstagramShareRepository,
                      private val facebookShareRepository: FacebookSdkShareRepository,
                      private val graphApiShareRepository: GraphApiFbShareRepository,
                      private val publishedBeamsRepository: PublishedBeamsRepository,
                      private val templateStatsRepository: TemplateStatsRepository,
                      private val activeAnimationRepository: ActiveAnimationRepository,
                      private val authStateRepository: AuthStateRepository,
                      private val localSettingsRepository: LocalSettingsRepository,
                      private val analyticsRepository: AnalyticsRepository,
                      private val socialErrorsRepository: SocialIntegrationsErrorsRepository,
                      private val draftsRepository: DraftsRepository,
                      private val notificationsRepository: NotificationsRepository,
                      private val clipboardManager: ClipboardManager,
                      private val userSettingsRepository: UserSettingsRepository,
                      private val grMultimediaRepository: GrMultimediaRepository)
    : BaseAnalyticsPresenter<UploadContract.View>(analyticsRepository, ScreenName.SHARING_BEAMS), UploadContract.Presenter {

    companion object {
        const val KEY_SHARE_STATE = "share_state"
        const val KEY_SOCIAL_INTEGRATIONS = "social_integrations"
        const val NAME_KEY = "name"
        const val DESCRIPTION_KEY = "description"
        /**
         * Used by getShareTimeoutSeconds: a contentSize of 30 gives 30 / 10 * 60 = 180 seconds for
         * each share in group 0, unless LONG_TIMEOUT is larger.
         */
        const val UPLOAD_MB_PER_MINUTE = 10
        /**
         * onActivityResult matches this code to recognise a result coming back from
         * UploadErrorActivity.
         */
        const val ERROR_REQUEST_CODE = 0
        const val CONTENT_TYPE_EXTRA_KEY = "content_type"
        const val CONTENT_SIZE = "content_size"
    }

    // Assigned in prepareShare. On the fresh path it is set only once the integrations Single
    // succeeds, so reading it earlier throws the lateinit access exception.
    private lateinit var shareState: ShareState
    private lateinit var beam: Beam
    // True when the extras carry a KEY_SOCIAL_INTEGRATIONS list. In that case the beam must be a
    // PublishedBeam, no notifications are scheduled, and finishing opens BeamDetailsActivity.
    private var hasPresetIntegrations: Boolean = false
    private lateinit var shareContentType: ShareContentType
    private lateinit var beamName: String
    private lateinit var beamDescription: String
    // getInt returns 0 when the extra is absent, and then the share timeout falls back to
    // LONG_TIMEOUT.
    private var contentSize: Int = 0
    // Read from the view on every access rather than being cached.
    private val activity: Activity
        get() = view.activity

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // The !! operators make a missing Bundle or beam extra throw at once.
        val beam = extras!!.getParcelable<Beam>("beamKey")!!
        shareContentType = extras.getSerializable(CONTENT_TYPE_EXTRA_KEY) as ShareContentType
        contentSize = extras.getInt(CONTENT_SIZE)
        // A PublishedBeam already has its own name and description, so only a new beam needs the
        // NAME_KEY and DESCRIPTION_KEY extras. Those extras are then required and throw if absent.
        if (beam is PublishedBeam) {
            beamName = beam.name
            beamDescription = beam.description
        } else {
            beamName = extras.getString(NAME_KEY)!!
            beamDescription = extras.getString(DESCRIPTION_KEY)!!
        }
        this.beam = beam
        val preSetIntegrations = extras.getParcelableArrayList<SocialIntegration>(KEY_SOCIAL_INTEGRATIONS)
        // Only the presence of the list matters here. An empty list still counts as preset.
        hasPresetIntegrations = preSetIntegrations != null

        val uploadSetup = prepareShare(savedInstanceState, preSetIntegrations)
        val shareStartSubscription = uploadSetup
                .subscribe({
                    // A fresh ShareState starts with inProgress true. A restored one is still true
                    // only if sharing had not reached a final success or error state, and in that
                    // case it restarts on the remaining integrationsToShare.
                    if (shareState.inProgress) {
                        startSharing()
                    }
                }, view::handleErrorAndShowAlertAndBack)
        register(shareStartSubscription, this)
    }

    // The fresh path fetches integrations, shows them, records the first-beam event and creates
    // the published beam. The restored path only redraws the saved integrations and progress, and
    // it neither creates a beam nor schedules notifications again.
    private fun prepareShare(savedInstanceState: Bundle?, preSetIntegrations: List<SocialIntegration>?): Completable {
        return if (savedInstanceState == null) {
            // Resets any Instagram share left over from an earlier session, so that
            // getInstagramDialogAnswer asks again.
            instagramShareRepository.clearShareState()
            fetchIntegrations(preSetIntegrations)
                    .doOnSuccess {
                        shareState = ShareState(it)
                        view.showIntegrations(it)
                        updateProgress()
                        trackFirstBeam()
                    }.flatMapCompletable {
                        createPublishedBeam()
                    }.doOnComplete {
                        // Notifications are scheduled only for a newly created published beam,
                        // keyed by the key that createPublishedBeam stored.
                        if (!hasPresetIntegrations) {
                            val scheduleSubscription = notificationsRepository.scheduleNotifications(shareState.publishedBeam!!.key)
                                    .subscribe({}, view::handleErrorSilently)
                            register(scheduleSubscription, this)
                        }
                    }
        } else {
            shareState = savedInstanceState.getParcelable(KEY_SHARE_STATE)!!
            Single.just(shareState.integrationsToShare).doOnSuccess {
                view.showIntegrations(it)
                updateProgress()
            }.ignoreElement()
        }
    }

    // Takes only the first usage snapshot. A publishedAdded count of 0 is treated as this being
    // the user's first beam.
    private fun trackFirstBeam() {
        val firstBeamSubscription = userSettingsRepository.observeUserUsage().firstElement()
                .subscribe({
                    if (it!!.publishedAdded == 0) {
                        analyticsRepository.logEvent(EventType.FIRST_BEAM)
                    }
                }, view::handleErrorSilently)
        register(firstBeamSubscription, this)
    }

    private fun fetchIntegrations(preSetIntegrations: List<SocialIntegration>?): Single<MutableList<SocialIntegration>> {
        return if (preSetIntegrations != null)
            // The list is copied into a mutable list because shareTo removes integrations from it
            // as they succeed.
            Single.just(preSetIntegrations.toMutableList())
        else integrationsRepository.getActiveIntegrations().map { it.toMutableList() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // bind reads this back through KEY_SHARE_STATE when the screen is recreated.
        outState.putParcelable(KEY_SHARE_STATE, shareState)
    }

    override fun onActionButtonClick() {
        // With no errors, the button either saves to GR multimedia or leaves. With errors, it
        // opens the error screen, whose RESULT_OK triggers a retry in onActivityResult.
        if (shareState.integrationsError.isEmpty()) {
            if (isSaveToGrAvailable()) {
                saveToGr()
            } else finishBackToBeams()
        } else {
            analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.SEE_ERRORS)
            view.startActivityForResult(UploadErrorActivity::class.java, ERROR_REQUEST_CODE) {
                putExtra("integrations", shareState.integrationsError)
            }
        }
    }

    private fun saveToGr() {
        analyticsRepository.logEvent(EventType.SAVE_TO_GR)
        val subscription = grMultimediaRepository.saveShareInMultimedia(shareContentType)
                .doOnSubscribe { view.showLoader() }
                .doFinally { view.hideLoader() }
                .subscribe({ finishBackToBeams() }, {
                    // A failed save does not leave the screen. The user is asked whether to try
                    // again.
                    retrySaveToGr()
                })
        register(subscription, this)
    }

    // A yes answer calls saveToGr again, so the loop goes on until a save succeeds or the user
    // declines. A no answer leaves the screen without saving.
    private fun retrySaveToGr() {
        analyticsRepository.logEvent(EventType.SAVE_TO_GR_FAILURE)
        val tryAgainSubscription = view.grMultimediaUploadTryAgain().subscribe({
            if (it) {
                saveToGr()
            } else {
                finishBackToBeams()
            }
        }, view::handleErrorAndShowToast)

        register(tryAgainSubscription, this)
    }

    // Requires a non-null user. With a funnel the option applies with no checkbox, which matches
    // showUploadToGrOptions showing only text in that case.
    private fun isSaveToGrAvailable(): Boolean {
        return authStateRepository.user!!.isGetResponseUser &&
                (activeAnimationRepository.productsSourceInfo.hasFunnel()
                        || view.isSaveToGrChecked())
    }

    private fun finishBackToBeams() {
        analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.BACK_TO_BEAMS)
        finishShare(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result is forwarded to the Facebook repository first, whatever the request code.
        facebookShareRepository.registerCallBack(requestCode, resultCode, data)
        // RESULT_OK from the error screen means the user chose to retry. Instagram state is
        // cleared so its dialog can appear again, and only integrations still in
        // integrationsToShare are shared again.
        if (requestCode == ERROR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            instagramShareRepository.clearShareState()
            retryShare()
        }
    }

    private fun retryShare() {
        view.showProgressStateAgain()
        startSharing()
    }

    override fun onIgnoreErrorsClick() {
        // A total failure (nothing succeeded and no preset list) saves the beam as a draft before
        // leaving. Any other case leaves with the published beam kept.
        if (shareState.integrationsSuccess.isEmpty() && !hasPresetIntegrations) {
            ignoreTotalErrors()
        } else ignorePartErrors()
    }

    private fun ignorePartErrors() {
        // A negative answer is filtered out, so the dialog closes and the user stays on this
        // screen.
        val ignorePartErrorsSubscription = view.ignorePartErrorDialog()
                .filter { it }
                .subscribe({
                    analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.IGNORE_PART_ERRORS)
                    finishShare(false)
                })
        register(ignorePartErrorsSubscription, this)
    }

    private fun ignoreTotalErrors() {
        val ignoreTotalErrorsSubscription = view.ignoreTotalErrorDialog()
                .filter { it }
                .flatMap { saveDraft().andThen(Maybe.just(it)) }
                .subscribe({
                    analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.IGNORE_TOTAL_ERRORS)
                    finishShare(true)
                }, view::handleErrorAndShowToast)
        register(ignoreTotalErrorsSubscription, this)
    }

    private fun saveDraft(): Completable {
        // Builds the draft from the published beam created earlier, so this needs
        // shareState.publishedBeam to be set.
        val draft = Draft.createFrom(shareState.publishedBeam!!, activeAnimationRepository.productsSourceInfo)
        return draftsRepository.saveDraft(draft, activeAnimationRepository.animation)
                .doOnComplete { publishedBeamsRepository.removePublishedBeam(shareState.publishedBeam!!.key) }
                .doOnSubscribe { view.showLoader() }
                .doFinally { view.hideLoader() }
                .timeout(LONG_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
    }

    private fun startSharing() {
        // inProgress is set before subscribing, so a state saved during sharing makes bind restart
        // it.
        shareState.inProgress = true
        // The callable runs at subscription time, so errors from the last attempt are cleared
        // before the counts are shown again. Without this, a retry would start in the error state.
        val sharing = Single.fromCallable {
            shareState.integrationsError.clear()
            updateProgress()
            shareState.integrationsToShare
        }.flatMapCompletable {
            // Group 0 needs no confirmation. Groups 1 and 2 run only after the previous group
            // completes and only for a true dialog answer. Each group's integration list is
            // filtered when this chain is built, so it is a snapshot taken before any group runs.
            shareGroup(0, Single.just(true))
        }.andThen(
                shareGroup(1, getFacebookDialogAnswer())
        ).andThen(
                shareGroup(2, getInstagramDialogAnswer())
        )
        val sub = sharing.subscribe({}, view::handleErrorAndShowAlertAndBack)
        register(sub, this)
    }

    // Upload time at UPLOAD_MB_PER_MINUTE, but never less than 90 seconds
    private fun getShareTimeoutSeconds() = maxOf((contentSize.toFloat() / UPLOAD_MB_PER_MINUTE * 60).toLong(),
                                                 LONG_TIMEOUT)


    private fun getInstagramDialogAnswer(): Single<Boolean> {
        // The question is skipped, and counted as yes, when the user opted out or when an
        // Instagram share is already under way.
        return if (!localSettingsRepository.skipOpenInstagramDialog && !instagramShareRepository.isInProgress)
            view.getOpenInstagramDialog()
        else Single.just(true)
    }

    private fun getFacebookDialogAnswer(): Single<Boolean> {
        return if (localSettingsRepository.skipOpenFacebookDialog)
            Single.just(true)
        else view.getOpenFacebookDialog()
    }

    private fun shareGroup(shareGroupIndex: Int, dialogAnswer: Single<Boolean>): Completable {
        // Only integrations whose type.sharePriority equals the group index are taken.
        // flatMapCompletable subscribes to all shares of the group at once, so they run in
        // parallel.
        return Observable.fromIterable(shareState.integrationsToShare.filter { it.type.sharePriority == shareGroupIndex })
                .flatMap { integration ->
                    dialogAnswer.filter { it }.map { integration }.toObservable()
                }.flatMapCompletable { integration ->
                    shareTo(integration).let {
                        if (shareGroupIndex == 0)
                            // The timeout wraps shareTo after its own error handling, so a group 0
                            // timeout is not recorded as an integration error. It fails the whole
                            // chain into handleErrorAndShowAlertAndBack.
                            it.timeout(getShareTimeoutSeconds(), TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        else it
                    }
                }
    }

    private fun shareTo(integration: SocialIntegration): Completable {
        return shareItemFor(integration)
                .flatMap { newShareItem ->
                    publishedBeamsRepository.addShareItemToPublishedBeam(shareState.publishedBeam!!, newShareItem)
                }
                .doOnSuccess { shareState.publishedBeam = it }
                .map { integration }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // The integration moves from pending to success, which keeps totalItems
                    // unchanged.
                    shareState.integrationsToShare.remove(it)
                    shareState.integrationsSuccess.add(it)
                    analyticsRepository.logShareSuccess(it.type)
                    view.itemDone(it)
                    updateProgress()
                }.ignoreElement()
                .onErrorResumeNext { error ->
                    view.handleErrorSilently(error)
                    Completable.fromAction {
                        // The error repository supplies an analytics reason and a user-facing
                        // error. The entry and log are added only when it calls back.
                        socialErrorsRepository.handleError(error) { analyticsError, userError ->
                            shareState.integrationsError.add(UploadContract.SocialIntegrationWithError(integration, userError))
                            analyticsRepository.logShareErrorEvent(integration.type, analyticsError)
                            updateProgress()
                        }
                    }
                }
    }

    private fun updateProgress() {
        // done = totalItems minus pending. For example, 3 integrations with 1 success and 2
        // pending show 1 of 3.
        view.showStateProgress(shareState.totalItems - shareState.integrationsToShare.size, shareState.totalItems)
        // With nothing pending and no errors, the share is a success. This includes an empty
        // integration list, which succeeds at once.
        if (shareState.integrationsToShare.isEmpty() && shareState.integrationsError.isEmpty()) {
            analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.SUCCESS)
            view.showSuccessState()
            shareState.inProgress = false
            showUploadToGrOptions()
        } else if (shareState.integrationsToShare.size == shareState.integrationsError.size) {
            analyticsRepository.logEvent(EventType.BEAM_SHARING, EventParameter.WARNING)
            view.showErrorState(shareState.integrationsSuccess.size, shareState.integrationsError.size)
            shareState.inProgress = false
        }
    }

    private fun showUploadToGrOptions() {
        // Requires a non-null user. With a funnel only text is shown, otherwise a checkbox that
        // isSaveToGrAvailable reads later.
        if (authStateRepository.user!!.isGetResponseUser) {
            if (activeAnimationRepository.productsSourceInfo.hasFunnel()) {
                view.showUploadToGrText()
            } else view.showUploadToGrCheckBox()
        }
    }

    private fun createPublishedBeam(): Completable {
        return if (hasPresetIntegrations) {
            // A preset list means the beam passed in is already published, so it is reused. Any
            // other Beam type throws ClassCastException here.
            shareState.publishedBeam = (beam as PublishedBeam)
            Completable.complete()
        } else {
            // Template usage and product-source events are logged only when a new published beam
            // is created.
            logTemplateUsage(beam)
            val publishedBeam = PublishedBeam.createFrom(beamName,
                                                         beamDescription,
                                                         shareContentType,
                                                         beam,
                                                         activeAnimationRepository.productsSourceInfo)
            if (activeAnimationRepository.productsSourceInfo.hasFunnel())
                analyticsRepository.logEvent(EventType.BEAM_WITH_AF)
            if (activeAnimationRepository.productsSourceInfo.fromEtsy)
                analyticsRepository.logEvent(EventType.BEAM_WITH_ETSY_PRODUCTS)
            if (activeAnimationRepository.productsSourceInfo.hasGrShop())
                analyticsRepository.logEvent(EventType.BEAM_WITH_GR_PRODUCTS)
            // The stored beam is the one returned by the repository, which shareTo and saveDraft
            // use later.
            publishedBeamsRepository.createPublishedBeam(publishedBeam, activeAnimationRepository.animation).doOnSuccess { shareState.publishedBeam = it }.ignoreElement()
        }
    }

    private fun shareItemFor(integration: SocialIntegration): Single<ShareItem> {
        val sharePlatform: Single<ShareItem> = when (integration.type) {
            SocialType.FB -> {
                // FB and Instagram copy the description to the clipboard first, when shareItemFor
                // is called, which is before the share itself is subscribed.
                copyDescriptionToClipboard()
                facebookShareRepository.share(activity, shareContentType)
            }
            SocialType.FB_PAGE -> graphApiShareRepository.share(shareContentType, beamDescription, integration)
            SocialType.FB_GROUP -> graphApiShareRepository.share(shareContentType, beamDescription, integration)
            SocialType.TWITTER -> twitterShareRepository.share(shareContentType, beamDescription)
            SocialType.INSTAGRAM -> {
                copyDescriptionToClipboard()
                instagramShareRepository.share(activity, shareContentType)
            }
            // UNKNOWN fails through the normal error path in shareTo, so it is recorded as an
            // integration error.
            SocialType.UNKNOWN -> Single.error(UnknownIntegrationException())
        }
        return sharePlatform.map {
            // The platform result is stamped with the integration id, content type and social
            // type. A null integration id throws here.
            it.copy(integrationId = integration.id!!, contentType = shareContentType, socialType = integration.type)
        }
    }

    private fun copyDescriptionToClipboard() {
        // A blank description is neither copied nor announced with a toast.
        if (beamDescription.isNotBlank()) {
            clipboardManager.primaryClip = ClipData.newPlainText(activity.getString(R.string.description), beamDescription)
            view.showDescriptionCopiedToast()
        }
    }

    private fun logTemplateUsage(beam: Beam) {
        analyticsRepository.logEvent(EventType.BEAM_RATIO, beam.ratio)
        analyticsRepository.logEvent(EventType.BEAM_TEMPLATE_ID, beam.templateKey)
        // Failures to record template usage are reported silently and do not affect sharing.
        val subscription = templateStatsRepository.templateUsed(beam.templateKey).subscribe({}, view::handleErrorSilently)
        register(subscription, this)
    }

    private fun finishShare(isDraftSaved: Boolean) {
        // The active animation state is cleared before navigating away, whichever screen comes
        // next.
        activeAnimationRepository.clearState()
        val notificationsSubscribe = notificationsRepository.shouldDisplayBeamStatisticsNotification()
                .subscribe(Consumer {
                    // AskNotificationActivity opens only for a new published beam with no draft
                    // saved, and only when the repository says to show it. A preset list goes to
                    // BeamDetailsActivity, and every other case, including a saved draft, goes to
                    // MainActivity.
                    if (!isDraftSaved && it && !hasPresetIntegrations) {
                        view.startActivity(AskNotificationActivity::class.java) {
                            putExtra("beamKey", shareState.publishedBeam!!.key)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                    } else if (hasPresetIntegrations) {
                        view.startActivity(BeamDetailsActivity::class.java) {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        }
                    } else {
                        view.startActivity(MainActivity::class.java) {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                    }
                })

        register(notificationsSubscribe, this)
    }

    override fun neverShowOpenInstagramDialog() {
        // Persists the opt-out, so from then on getInstagramDialogAnswer returns true without
        // asking.
        localSettingsRepository.skipOpenInstagramDialog = true
    }

    override fun neverShowOpenFacebookDialog() {
        // Persists the opt-out, so from then on getFacebookDialogAnswer returns true without
        // asking.
        localSettingsRepository.skipOpenFacebookDialog = true
    }

    // Only logs the change. isSaveToGrAvailable reads the checkbox state from the view when the
    // button is pressed.
    override fun onSaveToGrCheckBoxClicked(checked: Boolean) {
        analyticsRepository.logEvent(if (checked) EventType.SAVE_TO_GR_ENABLED
        else EventType.SAVE_TO_GR_DISABLED)
    }

    // Holds the three integration lists that the presenter mutates, plus the progress flag and the
    // published beam, in a form that can be parcelled. An integration leaves integrationsToShare
    // only on success, and failed ones stay there with an entry in integrationsError.
    data class ShareState(val integrationsToShare: MutableList<SocialIntegration>,
                          val integrationsError: ArrayList<UploadContract.SocialIntegrationWithError> = arrayListOf(),
                          val integrationsSuccess: ArrayList<SocialIntegration> = arrayListOf(),
                          var inProgress: Boolean = true,
                          var publishedBeam: PublishedBeam? = null) : Parcelable {
        /**
         * Computed from the lists on every read as pending plus succeeded. The stored initial
         * value is never returned.
         */
        var totalItems: Int = 0
            get() = integrationsToShare.size + integrationsSuccess.size

        /**
         * Fields are read in the exact order writeToParcel writes them: each list as a count
         * followed by items, then inProgress, then the published beam. Changing one side requires
         * changing the other.
         */
        constructor(parcel: Parcel) : this(
                mutableListOf<SocialIntegration>().apply {
                    repeat(parcel.readInt()) {
                        add(SocialIntegration.CREATOR.createFromParcel(parcel))
                    }
                }) {
            // The primary constructor starts these lists empty, so the parcelled items are
            // appended to them.
            integrationsError.addAll(ArrayList<UploadContract.SocialIntegrationWithError>().apply {
                repeat(parcel.readInt()) {
                    add(UploadContract.SocialIntegrationWithError.CREATOR.createFromParcel(parcel))
                }
            })

            integrationsSuccess.addAll(ArrayList<SocialIntegration>().apply {
                repeat(parcel.readInt()) {
                    add(SocialIntegration.CREATOR.createFromParcel(parcel))
                }
            })
            // The Boolean is stored as an int, 1 or 0.
            inProgress = parcel.readInt() != 0
            // A leading int says whether a beam follows, so a null beam reads back as null.
            publishedBeam = if (parcel.readInt() != 0) PublishedBeam.CREATOR.createFromParcel(parcel) else null
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(integrationsToShare.size)
            integrationsToShare.forEach {
                it.writeToParcel(parcel, 0)
            }

            parcel.writeInt(integrationsError.size)
            integrationsError.forEach {
                it.writeToParcel(parcel, 0)
            }

            parcel.writeInt(integrationsSuccess.size)
            integrationsSuccess.forEach {
                it.writeToParcel(parcel, 0)
            }

            parcel.writeInt(if (inProgress) 1 else 0)
            // Writes a presence flag of 1 followed by the beam, or just 0 when there is no beam,
            // matching the read in the parcel constructor.
            publishedBeam?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so that the outer class exposes the static CREATOR field that Parcelable
         * requires.
         */
        companion object CREATOR : Parcelable.Creator<ShareState> {
            override fun createFromParcel(parcel: Parcel): ShareState {
                return ShareState(parcel)
            }

            override fun newArray(size: Int): Array<ShareState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
