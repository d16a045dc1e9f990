/*
 * Builds persisted JobScheduler jobs for the free-to-pro, abandon-upgrade and per-beam statistics
 * notifications, using short delays when debugNotifications is set. Every schedule call goes
 * through scheduleJob, which skips any job whose ID is already pending. As a result, repeat calls
 * keep the first job's timing until it runs or clearSchedules cancels it.
 */
package com.obvavo.beam.repositories.notifications

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.PersistableBundle
import android.util.Log
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.services.BeamStatisticsJobService
import com.obvavo.beam.services.NotificationJobService
import io.reactivex.Completable

class NotificationsScheduler(private val context: Context,
                             private val jobScheduler: JobScheduler,
                             private val localSettingsRepository: LocalSettingsRepository,
                             private val firebaseConfigRepository: FirebaseConfigRepository) {

    companion object {
        /**
         * Fixed IDs make repeated scheduling of the same kind deduplicate in scheduleJob.
         */
        const val FREE_TO_PRO_JOB_ID = 1
        const val ABANDON_UPGRADE_JOB_ID = 3
        /**
         * 25 hours is 90,000,000 ms and 24 hours is 86,400,000 ms.
         */
        private const val TIME_25_H = 1_000L * 60L * 60L * 25L
        private const val TIME_60_S = 1_000L * 60L
        private const val TIME_24_H = 1_000L * 60L * 60L * 24L

    }
    fun clearSchedules() {
        // cancelAll removes every job this app has with the scheduler, beam statistics jobs
        // included.
        jobScheduler.cancelAll()
    }

    fun scheduleFreeToProJob(): Completable {
        val jobInfo = JobInfo.Builder(FREE_TO_PRO_JOB_ID, ComponentName(context, NotificationJobService::class.java))
                .setPersisted(true)
                .setMinimumLatency(if (localSettingsRepository.debugNotifications) TIME_60_S else TIME_25_H)
                .build()

        return scheduleJob(jobInfo)
    }

    private fun scheduleJob(jobInfo: JobInfo): Completable {
        return Completable.create { emitter ->
            Log.d("JOB SCHEDULED", jobInfo.toString())
            // Matches on ID only, so a pending job with the same ID is kept even when the new
            // JobInfo differs in latency or extras.
            val hasBeenScheduled = jobScheduler.allPendingJobs.any {
                it.id == jobInfo.id
            }

            when {
                hasBeenScheduled -> emitter.onComplete()
                // schedule returns RESULT_SUCCESS or RESULT_FAILURE, and a failure becomes an
                // IllegalStateException error.
                jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS -> emitter.onComplete()
                else -> emitter.onError(IllegalStateException("JobScheduler failed to schedule job"))
            }
        }
    }

    fun scheduleBeamStatisticsJob(publishedBeamKey: String): Completable {
        val extras = PersistableBundle().apply {
            putString("beamKey", publishedBeamKey)
        }

        val min5MinutesInMillis = 1_000L * 60L * 5L

        val minimumLatency = if (localSettingsRepository.debugNotifications) min5MinutesInMillis else TIME_24_H
        // The job ID is the key's hashCode, so scheduling the same beam key twice reuses the
        // pending job; the key travels in the persisted extras under beamKey.
        val jobInfo = JobInfo.Builder(publishedBeamKey.hashCode(), ComponentName(context, BeamStatisticsJobService::class.java))
                .setPersisted(true)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .setMinimumLatency(minimumLatency)
                .build()

        return scheduleJob(jobInfo)
    }

    fun scheduleAbandonUpgrade(): Completable {
        val jobInfo = JobInfo.Builder(ABANDON_UPGRADE_JOB_ID, ComponentName(context, NotificationJobService::class.java))
                .setPersisted(true)
                .setMinimumLatency(if (localSettingsRepository.debugNotifications) TIME_60_S else firebaseConfigRepository.abandonUpgradeNotificationAfterDays * TIME_24_H)
                .build()

        return scheduleJob(jobInfo)
    }
}
