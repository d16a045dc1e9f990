package com.obvavo.beam.services

import android.app.job.JobParameters
import android.app.job.JobService
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import org.koin.android.ext.android.inject

class BeamStatisticsJobService : JobService() {

    private val notificationsUiRepository: NotificationsUiRepository by inject()
    private val notificationsRepository: NotificationsRepository by inject()
    private val errorHandlerRepository: ErrorHandlerRepository by inject()
    private val summaryStatsRepository: SummaryStatsRepository by inject()
    private val publishedBeamsRepository: PublishedBeamsRepository by inject()


    override fun onStartJob(params: JobParameters): Boolean {
        // Throws if the extra is missing or is not a String.
        val beamKey = params.extras.get(BEAM_KEY_EXTRAS_KEY) as String

        if (notificationsRepository.isNotificationEnabled(NotificationType.BEAM_STATISTICS)) {

            // Loads the published beam, then summary stats for its share items. Any failure is
            // handled silently, so no notification appears. Either way the job ends without a retry.
            publishedBeamsRepository.getPublishedBeam(beamKey)
                .flatMap { publishedBeam ->
                    summaryStatsRepository.getAll(publishedBeam.shareItemsList)
                }
                .doFinally { jobFinished(params, false) }
                .subscribe(
                    { notificationsUiRepository.showBeamStatisticsNotification(it, beamKey) },
                    errorHandlerRepository::handleErrorAndShowNothing)
        } else {
            jobFinished(params, false)
        }

        // True tells the system the work continues asynchronously after this method returns;
        // each path calls jobFinished when it ends.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // False means a stopped job is not rescheduled.
        return false
    }

    companion object {
        /**
         * Must match the key used when the job's extras are built.
         */
        const val BEAM_KEY_EXTRAS_KEY = "beamKey"
    }
}
