/*
 * Keeps the notification settings list in sync with the repository and sends toggle requests for
 * it. On bind it observes the repository's notifications and starts a fresh observation each time
 * the screen resumes. Each emitted list has its hidden entries removed and is passed to the view
 * with the current system-enabled flag. A toggle must first pass a network check, then runs with a
 * timeout. A shared counter keeps one loader visible while any toggle is in flight. Every
 * subscription is registered with the presenter.
 */
package com.obvavo.beam.presentation.notificationSettings

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SHORT_TIMEOUT
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

internal class NotificationSettingsPresenter(
    analyticsRepository: AnalyticsRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val notificationsRepository: NotificationsRepository
) : BaseAnalyticsPresenter<NotificationSettingsContract.View>(analyticsRepository, ScreenName.NOTIFICATIONS), NotificationSettingsContract.Presenter {

    /**
     * The default value makes switchMap subscribe as soon as bind runs. Each later onNext from
     * onResume drops the previous repository stream and subscribes again, so
     * areNotificationsEnabled is also read again after returning from system settings.
     */
    private val resumes = BehaviorSubject.createDefault(Unit)
    /**
     * Number of toggle requests that passed the network check and have not finished yet; all
     * concurrent toggleNotification calls share it.
     */
    private val pendingRequests = AtomicInteger()

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        resumes
            .switchMap { notificationsRepository.observeNotifications() }
            // Skip notifications hidden in settings
            .map { list -> list.filter { !it.hiddenInSetting } }
            .subscribe(
                { view.updateData(it, notificationsRepository.areNotificationsEnabled()) },
                view::handleErrorAndShowToast
            )
            .register(this)
    }

    override fun onResume() {
        super.onResume()
        resumes.onNext(Unit)
    }

    override fun toggleNotification(notificationKey: NotificationType, checked: Boolean) {
        // Set only once the network check completes, so doFinally decrements only for requests
        // that incremented; a failed network check leaves the counter untouched.
        var counted = false
        networkStateRepository
            .requireNetworkConnectedOrError()
            .doOnComplete {
                // Show progress bar only at the first request
                counted = true
                // Example: two quick toggles raise the counter to 1, which shows the loader, then
                // to 2, which does nothing; they finish as 1 and then 0, and only 0 hides it.
                if (pendingRequests.incrementAndGet() == 1) {
                    view.showLoader()
                }
            }
            .andThen(notificationsRepository.toggleNotification(notificationKey, checked))
            .timeout(SHORT_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .doFinally {
                // Hide progress bar after the last request finishes
                if (counted && pendingRequests.decrementAndGet() == 0) {
                    view.hideLoader()
                }
            }
            .subscribe(
                {},
                {
                    // Refresh the view before showing the error
                    view.refresh()
                    // Network failure, a failed toggle and the timeout all arrive here.
                    view.handleErrorAndShowAlert(it)
                }
            )
            .register(this)
    }

    override fun openSystemNotificationSettings() {
        view.openSystemNotificationSettings()
    }

    override fun openChannelNotificationSettings(notificationType: NotificationType) {
        // The channel is identified by the enum constant's name string.
        view.openChannelNotificationSettings(notificationType.name)
    }
}
