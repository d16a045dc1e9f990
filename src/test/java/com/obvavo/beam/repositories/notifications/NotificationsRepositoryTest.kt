/*
 * Covers when the beam-statistics and abandoned-upgrade prompts show, how each notification type's
 * status is chosen, and which jobs publishing schedules. setUp swaps the Rx schedulers for
 * trampoline and signs in with Google, keeping the uid so writeUsage can seed users/<uid>/usage.
 * The usage fields, the repository's counters and Android's NotificationManager and JobScheduler
 * hold the state the assertions read back.
 */
package com.obvavo.beam.repositories.notifications

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.models.notifications.NotificationStatus
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsRepositoryTest {
    private val koin get() = KoinContextHandler.get()
    private val notifications get() = koin.get<NotificationsRepository>()
    /**
     * Set in setUp from the signed-in user; writeUsage builds its path from it, so it must run
     * after setUp.
     */
    private var uid = ""

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        uid = RxFirebaseAuth.signInWithCredentialAuthResult(FirebaseAuth.getInstance(),
            GoogleAuthProvider.getCredential("google-id-token", null)).blockingGet().user!!.uid
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        stopKoin()
    }

    /**
     * updateChildren merges the given fields into the usage node, so a later call overwrites only
     * the fields it names.
     */
    private fun writeUsage(vararg fields: Pair<String, Any>) =
        FirebaseDatabase.getInstance().getReference("users/$uid/usage").updateChildren(fields.toMap())

    /**
     * Epoch millis the given whole days before now; daysAgo(4) is now minus 4 × 86 400 000.
     */
    private fun daysAgo(days: Int) = System.currentTimeMillis() - days * DAY

    @Test
    fun beamStatisticsPromptNeedsMorePublishedBeamsAndOlderAccountEachTimeItWasShown() {
        writeUsage("accountCreatedAt" to daysAgo(4), "publishedAdded" to 2)
        // Sets how many times the prompt was already shown, then asks whether it should show
        // again.
        fun promptAfter(shown: Int) = notifications.run {
            askForNotificationsDisplayCount = shown
            shouldDisplayBeamStatisticsNotification().blockingGet()
        }
        // With a 4-day-old account and 2 published beams, the prompt shows after 0 or 1 showings
        // but not after 2 or 3.
        assertEquals(listOf(true, true, false, false), (0..3).map { promptAfter(it) })

        // Raising the account's age to 6 days and the published beams to 9 lets it show again
        // after 2 showings.
        writeUsage("accountCreatedAt" to daysAgo(6), "publishedAdded" to 9)
        assertTrue(promptAfter(2))
        // Once the user has turned beam statistics on, the prompt is suppressed even though usage
        // qualifies.
        notifications.toggleNotification(NotificationType.BEAM_STATISTICS, true).blockingAwait()
        assertFalse(promptAfter(2))
    }

    @Test
    fun statusComesFromTheChannelFirstThenFromTheUsersChoice() {
        notifications.toggleNotification(NotificationType.BEAM_STATISTICS, true).blockingAwait()
        notifications.toggleNotification(NotificationType.DEFAULT, true).blockingAwait()
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
        // DEFAULT is on by the user's choice but its channel is muted, and the expected
        // CHANNEL_DISABLED shows the channel check wins; types never toggled come out
        // DISABLED_BY_USER.
        manager.getNotificationChannel(NotificationType.DEFAULT.name).importance = NotificationManager.IMPORTANCE_NONE

        val statuses = notifications.observeNotifications().blockingFirst().associate { it.key to it.status }
        assertEquals(mapOf(
            NotificationType.DEFAULT to NotificationStatus.CHANNEL_DISABLED,
            NotificationType.BEAM_NEWS to NotificationStatus.DISABLED_BY_USER,
            NotificationType.NEW_TEMPLATES to NotificationStatus.DISABLED_BY_USER,
            NotificationType.BEAM_STATISTICS to NotificationStatus.ACTIVE), statuses)
    }

    @Test
    fun publishingSchedulesBeamStatisticsAndTheFreeToProReminderOnlyOnce() {
        // The remote config fetch completes only after the main looper is idled.
        val fetched = koin.get<FirebaseConfigRepository>().fetchConfig().test()
        shadowOf(Looper.getMainLooper()).idle()
        fetched.assertComplete()
        // Seeds a 10-day-old account with 3 published beams and 3 notifications shown in total.
        writeUsage("accountCreatedAt" to daysAgo(10), "publishedAdded" to 3, "notificationsTotalDisplayCount" to 3)
        val jobs = RuntimeEnvironment.getApplication().getSystemService(JobScheduler::class.java)!!

        notifications.scheduleNotifications("beam1").blockingAwait()
        notifications.scheduleAbandonUpgrade().blockingAwait()
        // Three jobs are expected: free-to-pro after 25 hours, beam statistics after one day under
        // the beam key's hashCode as id, and the abandoned-upgrade reminder after one day.
        assertEquals(mapOf(NotificationsScheduler.FREE_TO_PRO_JOB_ID to 25 * HOUR, "beam1".hashCode() to DAY,
            NotificationsScheduler.ABANDON_UPGRADE_JOB_ID to DAY), jobs.allPendingJobs.associate { it.id to it.minLatencyMillis })
        // The beam key is also stored in that job's extras under beamKey.
        assertEquals("beam1", jobs.getPendingJob("beam1".hashCode())!!.extras.getString("beamKey"))

        // After the free-to-pro count is incremented, scheduling again after clearSchedules gives
        // only the new beam's job, so free-to-pro is scheduled once.
        koin.get<UserSettingsRepository>().incrementFreeToProNotificationCount().blockingAwait()
        koin.get<NotificationsScheduler>().clearSchedules()
        notifications.scheduleNotifications("beam2").blockingAwait()
        assertEquals(listOf("beam2".hashCode()), jobs.allPendingJobs.map { it.id })
    }

    @Test
    fun abandonedUpgradeIsRemindedOnlyToFreeUsersAndSigningOutEndsPro() {
        // A pro user gets no abandoned-upgrade reminder; logout must clear the pro mark, after
        // which the reminder is offered again.
        koin.get<SubscriptionRepository>().markUserAs(true)
        assertFalse(notifications.shouldDisplayAbandonUpgradeNotification().blockingGet())
        koin.get<AuthenticationRepository>().logout()
        assertTrue(notifications.shouldDisplayAbandonUpgradeNotification().blockingGet())
    }

    private companion object {
        /**
         * Millisecond units; DAY is 86 400 000.
         */
        const val HOUR = 60 * 60_000L
        const val DAY = 24 * HOUR
    }
}
