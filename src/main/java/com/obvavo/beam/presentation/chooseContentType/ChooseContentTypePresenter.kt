/*
 * Handles the content-type choice. bind reads the beam and the action type from the launch extras.
 * Each tap logs an analytics event, checks storage permission where needed, and on success opens
 * RecordActivity with the content type, action type and beam. When the slide-show flag is set,
 * bind takes the video path at once and finishes the activity.
 */
package com.obvavo.beam.presentation.chooseContentType

import android.os.Build
import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Beam
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.record.RecordActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Single
import io.reactivex.functions.Consumer

class ChooseContentTypePresenter(private val analyticsRepository: AnalyticsRepository) : BaseAnalyticsPresenter<ChooseContentTypeContract.View>(analyticsRepository, ScreenName.VIDEO_OR_IMAGE), ChooseContentTypeContract.Presenter {

    private lateinit var beam: Beam
    private lateinit var actionType: ActionType

    companion object {
        const val ACTION_EXTRA_KEY = "action_type"
        const val SLIDE_SHOW_EXTRA_KEY = "slideShowExtraKey"
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // bind needs extras that hold a beam under "beamKey"; a missing bundle or beam throws. The
        // action type falls back to SHARE when it is absent or not an ActionType.
        beam = extras!!.getParcelable("beamKey")!!
        actionType = extras.getSerializable(ACTION_EXTRA_KEY) as? ActionType ?: ActionType.SHARE
        // With the flag set, showText still runs afterwards on the finishing activity.
        if (extras.getBoolean(SLIDE_SHOW_EXTRA_KEY)) {
            openVideoAndFinish()
        }
        view.showText(actionType)
    }

    private fun openVideoAndFinish() {
        // For a SHARE action, checkPermission emits true synchronously, so RecordActivity is
        // started before finish is called.
        onVideoClick()
        view.activity.finish()
    }

    override fun onImageClick() {
        analyticsRepository.logEvent(EventType.BEAM_TYPE, EventParameter.PUBLISH_IMAGE)
        // Permission is false only when the request is denied, and then nothing opens.
        checkPermission()
                .subscribe(Consumer { if (it) startRecordActivity(ShareContentType.IMAGE) })
                .register(this)
    }

    override fun onVideoClick() {
        analyticsRepository.logEvent(EventType.BEAM_TYPE, EventParameter.PUBLISH_VIDEO)
        checkPermission()
                .subscribe(Consumer { if (it) startRecordActivity(ShareContentType.VIDEO) })
                .register(this)
    }

    private fun startRecordActivity(shareContentType: ShareContentType) {
        view.startActivity(RecordActivity::class.java) {
            putExtra("content_type", shareContentType)
            putExtra(ACTION_EXTRA_KEY, actionType)
            putExtra("beamKey", beam)
        }
    }

    // Storage permission is only needed for downloads on devices below Android Q
    private fun checkPermission(): Single<Boolean> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Single.just(true)
            } else {
                when (actionType) {
                    ActionType.SHARE -> Single.just(true)
                    ActionType.BEAM_MORE -> Single.just(true)
                    ActionType.GR_FILE -> Single.just(true)
                    // Below Q, a DOWNLOAD shows the storage permission request. firstOrError takes
                    // the first result the request emits.
                    ActionType.DOWNLOAD -> RxPermissions(view.activity).request("android.permission.WRITE_EXTERNAL_STORAGE").firstOrError()
                }
            }
}
