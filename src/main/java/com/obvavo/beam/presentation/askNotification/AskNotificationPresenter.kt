/*
 * Drives the notification prompt. bind records which beam to open and logs the prompt once per
 * showing, and both choices end by opening that beam's details. Choosing to be notified first
 * checks the network, then turns on beam statistics notifications, showing a loader only while
 * that toggle runs. On failure the view shows the error and the prompt stays open.
 */
package com.obvavo.beam.presentation.askNotification

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventParameter
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.notifications.NotificationsRepository

/**
 * Asks to turn on beam statistics notifications after a share, then opens the shared beam.
 */
class AskNotificationPresenter(
    private val notificationsRepository: NotificationsRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val networkStateRepository: NetworkStateRepository
) : BaseAnalyticsPresenter<AskNotificationContract.View>(analyticsRepository, ScreenName.ASK_FOR_NOTIFICATION),
    AskNotificationContract.Presenter {

    /**
     * Set in bind from the beamKey extra and read when the details screen is opened.
     */
    private lateinit var beamKey: String

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // The extras must carry beamKey; without it bind throws.
        beamKey = extras!!.getString("beamKey")!!
        // Runs only on first creation, so a rotation neither logs the event again nor advances the
        // counter.
        if (savedInstanceState == null) {
            // The display count picks the threshold that let this prompt show (1, 3 or 10 beams).
            analyticsRepository.logEvent(EventType.NOTIFICATION_ASK, when (notificationsRepository.askForNotificationsDisplayCount) {
                0 -> EventParameter.PUBLISHED_1_BEAM
                1 -> EventParameter.PUBLISHED_3_BEAM
                else -> EventParameter.PUBLISHED_10_BEAM
            })
            // Incremented after logging, so the first showing logs with a count of 0 and the next
            // with 1.
            notificationsRepository.askForNotificationsDisplayCount++
        }
    }

    override fun onNotifyMeClick() {
        analyticsRepository.logEvent(EventType.NOTIFICATION_ASK, EventParameter.NOTIFY_ME)
        // If the network check fails, the loader never shows and the toggle never runs, but
        // doFinally still calls hideLoader. Success opens the details; any error goes to the
        // view's alert.
        networkStateRepository.requireNetworkConnectedOrError()
            .doOnComplete { view.showLoader() }
            .andThen(notificationsRepository.toggleNotification(NotificationType.BEAM_STATISTICS, true))
            .doFinally { view.hideLoader() }
            .subscribe(::openBeamDetails, view::handleErrorAndShowAlert)
            .register(this)
    }

    override fun onMaybeLaterClick() {
        analyticsRepository.logEvent(EventType.NOTIFICATION_ASK, EventParameter.MAYBE_LATER)
        openBeamDetails()
    }

    private fun openBeamDetails() {
        // Passes the same beamKey extra on to the details screen.
        view.startActivityAndFinish(BeamDetailsActivity::class.java) {
            putExtra("beamKey", beamKey)
        }
    }
}
