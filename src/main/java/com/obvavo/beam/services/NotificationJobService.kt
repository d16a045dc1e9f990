/*
 * Runs scheduled notification jobs: onStartJob dispatches by job id to a handler that asks the
 * notifications repository whether to show a notification, shows it through the UI repository when
 * the answer is true, and sends stream errors to the error handler without showing anything. The
 * repositories are resolved from Koin lazily, on first use. Each handler ends its own job
 * asynchronously by calling jobFinished once its stream finishes.
 */
package com.obvavo.beam.services

import android.app.ActivityManager
import android.app.job.JobParameters
import android.app.job.JobService
import com.obvavo.beam.extensions.isAppInForeground
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.obvavo.beam.repositories.notifications.NotificationsScheduler
import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import org.koin.android.ext.android.getKoin

class NotificationJobService : JobService() {

    private val uiRepository by lazy { getKoin().get<NotificationsUiRepository>() }

    private val notificationsRepository by lazy { getKoin().get<NotificationsRepository>() }

    private val errorHandlerRepository by lazy { getKoin().get<ErrorHandlerRepository>() }

    /**
     * Returning false asks the system not to reschedule a job that was stopped before it finished.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        return false
    }

    override fun onStartJob(params: JobParameters): Boolean {
        when (params.jobId) {
            NotificationsScheduler.FREE_TO_PRO_JOB_ID -> handleFreeToProJob(params)
            NotificationsScheduler.ABANDON_UPGRADE_JOB_ID -> handleAbandonUpgradeJob(params)
        }
        // True keeps the job running after this returns, until a handler calls jobFinished.
        return true
    }

    /**
     * The notification is shown only when the repository emits true. The job ends without a retry
     * once the stream ends, shown, skipped or failed.
     */
    private fun handleAbandonUpgradeJob(parameters: JobParameters) {
        notificationsRepository.shouldDisplayAbandonUpgradeNotification()
                .filter(AbandonUpgradePredicate.instance)
                .doFinally { jobFinished(parameters, false) }
                .subscribe(Consumer {
                    uiRepository.showAbandonUpgradeNotification()
                }, FunctionConsumerAdapter(errorHandlerRepository::handleErrorAndShowNothing))
    }

    private fun handleFreeToProJob(parameters: JobParameters) {
        // When the foreground check passes, the job finishes with reschedule set to true, so the
        // system retries later instead of showing the notification now.
        if (ActivityManager.RunningAppProcessInfo().isAppInForeground()) {
            jobFinished(parameters, true)
        } else {
            notificationsRepository.shouldDisplayFreeToProNotification()
                    .filter(FreeToProPredicate.instance)
                    // The stream's end, shown, skipped or failed, ends the job without a retry.
                    .doFinally { jobFinished(parameters, false) }
                    .subscribe(Consumer {
                        uiRepository.showFreeToProNotification()
                    }, FunctionConsumerAdapter(errorHandlerRepository::handleErrorAndShowNothing))
        }
    }

    /**
     * Lets only true values through, so a false answer completes the stream without showing a
     * notification.
     */
    private class FreeToProPredicate : Predicate<Boolean> {
        override fun test(t: Boolean) = t

        companion object {
            val instance = FreeToProPredicate()
        }
    }

    /**
     * Lets only true values through, so a false answer completes the abandon-upgrade stream
     * without showing a notification.
     */
    private class AbandonUpgradePredicate : Predicate<Boolean> {
        override fun test(t: Boolean) = t

        companion object {
            val instance = AbandonUpgradePredicate()
        }
    }
}
