/*
 * Drives a recording screen: it reads a beam plus content and action types from the launch extras,
 * shows a progress animation, loads the beam's animation, records it to a file as an image or
 * video, and then routes the result. The view calls back in a fixed order: bind,
 * onProgressAnimationLoaded, onPlayerLoaded, onAnimationLoaded, and then onTickDone once the tick
 * animation ends. The lateinit fields set in bind, and recordedFile set during capture, are shared
 * state that the later callbacks read, so calling them out of order throws. After the tick, the
 * action type decides whether to open a sharing screen, upload with a retry prompt, or save to the
 * device library and return to the main screen.
 */
package com.obvavo.beam.presentation.record

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.share.details.ShareDetailsActivity
import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsAndShareActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.grrestapi.GrRestApiRepository
import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import com.obvavo.beam.repositories.photos.MediaFileAdder
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class RecordPresenter(
        private val activeAnimationRepository: ActiveAnimationRepository,
        private val filesRepository: RecordFilesRepository,
        private val mediaFileAdder: MediaFileAdder,
        private val notificationsUiRepository: NotificationsUiRepository,
        private val assetsRepository: AssetsRepository,
        private val grRestApiRepository: GrRestApiRepository,
        private val analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<RecordContract.View>(analyticsRepository, ScreenName.RECORDING), RecordContract.Presenter {

    /**
     * Set once in bind; reading it before bind throws UninitializedPropertyAccessException.
     */
    private lateinit var shareContentType: ShareContentType
    private lateinit var actionType: ActionType
    /**
     * Null until onAnimationLoaded has created the media path; the upload and save routes
     * dereference it with !!, so they must only run after capture has started.
     */
    private var recordedFile: File? = null
    private lateinit var beam: Beam

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // Extras and the beamKey parcelable are required; if either is missing, the !! throws a
        // NullPointerException.
        beam = extras!!.getParcelable("beamKey")!!
        view.setBeamSize(beam.width, beam.height)

        // An absent extra yields null, and the cast to a non-null type then throws.
        shareContentType = extras.getSerializable(CONTENT_TYPE_EXTRA_KEY) as ShareContentType
        actionType = extras.getSerializable(ACTION_EXTRA_KEY) as ActionType
        view.loadProgressAnimation()
    }

    override fun onProgressAnimationLoaded() {
        // Images have no intro to play, so the progress animation jumps straight to its full
        // state.
        if (shareContentType == ShareContentType.IMAGE) {
            view.goToFullProgress()
        } else {
            view.playIntro()
        }
    }

    override fun onPlayerLoaded() {
        when (actionType) {
            // SHARE reuses the animation kept by the active animation repository, and unlike the
            // storage branch it adds no observeOn before handing the animation to the view.
            ActionType.SHARE ->
                activeAnimationRepository.restoreAnimation()
                        .flatMapCompletable { view.loadAnimation(it, beam.width, beam.height) }
                        .subscribe({}, view::handleErrorAndShowAlertAndBack)
                        .register(this)

            // These three actions fetch the animation JSON by the beam's storage reference and
            // switch to the main thread before the view loads it.
            ActionType.DOWNLOAD, ActionType.BEAM_MORE, ActionType.GR_FILE ->
                assetsRepository.loadAnimationFromStorage(beam.jsonStorageRef)
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable { view.loadAnimation(it, beam.width, beam.height) }
                        .subscribe({}, view::handleErrorAndShowAlertAndBack)
                        .register(this)
        }
    }

    override fun onAnimationLoaded() {
        // The media path is built on the io scheduler; capture then starts on the main thread,
        // because the view performs it.
        Single
                .create<File> { emitter -> emitter.onSuccess(filesRepository.createMediaPath(actionType, shareContentType)) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable {
                    // The file is stored here so that onTickDone can later upload it or save it.
                    recordedFile = it
                    return@flatMapCompletable when (shareContentType) {
                        ShareContentType.IMAGE -> view.captureImage(it)
                        ShareContentType.VIDEO -> view.captureVideo(it, audio = false)
                        ShareContentType.VIDEO_WITH_AUDIO -> view.captureVideo(it, audio = true)
                    }
                }.subscribe(::onRecordingComplete, view::handleErrorAndShowAlert)
                .register(this)
    }

    private fun onRecordingComplete() {
        view.playTickAnimation()
    }

    /**
     * Runs after the tick animation; each action type maps to exactly one outcome.
     */
    override fun onTickDone() {
        when (actionType) {
            ActionType.BEAM_MORE -> {
                view.startActivityAndFinish(SelectIntegrationsAndShareActivity::class.java) {
                    putExtra("beamKey", beam)
                }
            }
            // The details screen receives the content type as well as the beam.
            ActionType.SHARE -> view.startActivityAndFinish(ShareDetailsActivity::class.java) {
                putExtra(CONTENT_TYPE_EXTRA_KEY, shareContentType)
                putExtra("beamKey", beam)
            }

            ActionType.GR_FILE -> uploadToGr()
            ActionType.DOWNLOAD -> saveToDevice()
        }
    }

    /**
     * The event is logged on every attempt, retries included. The loader is shown when the upload
     * subscribes and hidden on both success and failure.
     */
    private fun uploadToGr() {
        analyticsRepository.logEvent(EventType.SAVE_TO_GR)
        grRestApiRepository.uploadToMultimedia(recordedFile!!, shareContentType, ProductsSourceInfo.createFrom(beam))
                .doOnSubscribe { view.showUploadLoader() }
                .doFinally { view.hideUploadLoader() }
                .subscribe({
                    Toast.makeText(view.activity, R.string.upload_to_gr_multimedia_success, Toast.LENGTH_LONG).show()
                    navigateToMain()
                }, {
                    handleGrUploadFailure()
                }).register(this)
    }

    /**
     * Logs the failure and asks the view whether to retry. True calls uploadToGr again with the
     * same recorded file; false returns to the main screen.
     */
    private fun handleGrUploadFailure() {
        analyticsRepository.logEvent(EventType.SAVE_TO_GR_FAILURE)
        view.grMultimediaUploadTryAgain().subscribe({ shouldTryAgain ->
            if (shouldTryAgain) {
                uploadToGr()
            } else {
                navigateToMain()
            }
        }, view::handleErrorAndShowToast).register(this)
    }

    /**
     * Storage permission is requested first. If it is denied, neither branch does anything, so the
     * screen stays open without saving.
     */
    private fun saveToDevice() {
        MediaFileAdder
                .requestExternalStoragePermissionIfNeeded(view.activity)
                .subscribe {
                    if (it.granted) {
                        mediaFileAdder
                                .sendFileToLIbrary(shareContentType, recordedFile!!)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    // The notification receives the value emitted by
                                    // sendFileToLIbrary.
                                    notificationsUiRepository.showDownloadNotification(it)
                                    navigateToMain()
                                }, view::handleErrorAndShowAlert).register(this)
                    } else {
                        if (it.shouldShowRequestPermissionRationale) {
                            // user has denied access request, but not checked 'do not ask again'
                        } else {
                            // user has denied access request and checked 'do not ask again'
                        }
                    }
                }.register(this)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP lets an existing main activity be reused, clearing the activities
     * above it.
     */
    private fun navigateToMain() {
        view.startActivity(MainActivity::class.java) {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    /**
     * Keys read in bind; the SHARE route also writes CONTENT_TYPE_EXTRA_KEY for the details
     * screen, so the values must stay in step.
     */
    companion object {
        const val CONTENT_TYPE_EXTRA_KEY = "content_type"
        const val ACTION_EXTRA_KEY = "action_type"
    }
}
