/*
 * Drives the drafts list screen: it streams drafts and premium status into the view, logs
 * analytics for each user action, and routes clicks to the editor or the content-type chooser.
 * Every subscription is registered with the presenter through register(this), and the handlers
 * assume bind has already set up the view. Download and GR-files clicks both end in
 * startContentTypeChooser, which first asks whether the draft is a slideshow and forwards that
 * with the action type. Deletion proceeds only after a positive answer from a confirmation dialog.
 */
package com.obvavo.beam.presentation.myBeams.draftsPage

import android.os.Bundle
import com.obvavo.beam.extensions.actionAfterDelay
import com.obvavo.beam.extensions.isGetResponseUser
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Draft
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.presentation.base.BasePresenter
import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypeActivity
import com.obvavo.beam.presentation.editor.EditorActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.photos.MediaFileAdder

class DraftsPagePresenter(
        private val subscriptionRepository: SubscriptionRepository,
        private val draftsRepository: DraftsRepository,
        private val assetsRepository: AssetsRepository,
        private val analyticsRepository: AnalyticsRepository,
        private val authStateRepository: AuthStateRepository

) : BasePresenter<DraftsPageContract.View>(), DraftsPageContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // The badge is shown only to non-premium users, because each emitted premium value is
        // negated before reaching the view.
        subscriptionRepository.observePremiumUser().subscribe { view.showPremiumBadge = !it }.register(this)
        // The loader is shown through a delayed action, each emission replaces the shown list, and
        // an error ends the stream with a toast.
        draftsRepository.observeDrafts()
                .actionAfterDelay { view.showLoader() }
                .subscribe({ items -> view.showItems(items) }, view::handleErrorAndShowToast)
                .register(this)
        // The !! throws if no user is signed in when bind runs.
        view.showSaveToGrFiles = authStateRepository.user!!.isGetResponseUser
    }

    override fun onPageShow() {
        analyticsRepository.logEvent(EventType.VIEW_BEAM_LIST, EventParameter.DRAFT)
    }

    override fun onDraftClick(draft: Draft) {
        analyticsRepository.logEvent(EventType.REUSE_BEAM, EventParameter.DRAFT)
        // The whole Draft object goes under "beamKey", so the editor reads the draft itself rather
        // than just its key.
        view.startActivity(EditorActivity::class.java, intentInitializer = {
            putExtra("beamKey", draft)
        })
    }

    override fun onGrFilesClick(draft: Draft) {
        startContentTypeChooser(draft, ActionType.GR_FILE)
    }

    override fun onDownloadClick(draft: Draft) {

        analyticsRepository.apply {
            logEvent(EventType.DOWNLOAD_BEAM, EventParameter.DRAFT)
            // Ratio and template ID are logged as separate events, so one download click produces
            // three analytics events.
            logEvent(EventType.SAVE_TO_PHONE_RATIO, draft.ratio)
            logEvent(EventType.SAVE_TO_PHONE_TEMPLATE_ID, draft.templateKey)
        }

        // If permission is granted, the purchase check runs and then the chooser opens with
        // DOWNLOAD. If it is denied with no rationale, the settings dialog appears. If it is
        // denied but a rationale is allowed, nothing happens.
        MediaFileAdder.requestExternalStoragePermissionIfNeeded(view.activity).subscribe { permission ->
            when {
                permission.granted -> subscriptionRepository.buyIfNeeded(
                        view.activity, BuyProReason.SAVE_BEAM
                ).subscribe({ startContentTypeChooser(draft, ActionType.DOWNLOAD) }, view::handleErrorAndShowAlert)
                        .register(this)
                // permission permanently denied: point the user to the app settings
                !permission.shouldShowRequestPermissionRationale -> view.displaySettingsDialog()
            }
        }.register(this)
    }

    private fun startContentTypeChooser(draft: Draft, actionType: ActionType) {
        // The slideshow flag is resolved asynchronously before launch, and on error no activity
        // opens and an alert is shown instead.
        assetsRepository.getIsSlideShow(draft)
                .subscribe({ isSlideShow ->
                    view.startActivity(ChooseContentTypeActivity::class.java, intentInitializer = {
                        putExtra("action_type", actionType)
                        putExtra("beamKey", draft)
                        putExtra("slideShowExtraKey", isSlideShow)
                    })
                }, view::handleErrorAndShowAlert)
                .register(this)
    }

    override fun deleteDraftClick(draft: Draft) {
        // The event is logged as soon as the dialog opens, so cancelled deletions are counted too.
        analyticsRepository.logEvent(EventType.REMOVE_BEAM,EventParameter.DRAFT)
        // The filter drops a false answer, so only a confirmation reaches removeDraft, which is
        // called with draft.key.
        view.showDeleteDialog()
                .filter { it }
                .flatMapCompletable { draftsRepository.removeDraft(draft.key) }
                .subscribe({}, view::handleErrorAndShowAlert)
                .register(this)
    }
}
