/*
 * Exercises the messaging service and the two notification job services against Robolectric's
 * notification manager and job scheduler. setUp runs all Rx work, main thread included, on the
 * calling thread and signs in with a Google credential to get the uid used in database paths. It
 * then switches all four notification types on. posted, opened and params read back what a service
 * produced: the single posted notification, the intent its tap opens, and the parameters of a
 * scheduled job. The one test runs its steps in order, with each step clearing what it posted
 * before the next.
 */
package com.obvavo.beam.services

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.RemoteMessage
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.repositories.data.SharedPreferencesRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.models.stats.SocialStat
import com.obvavo.beam.models.stats.SocialStatType
import com.obvavo.beam.presentation.main.AppScreenToOpen
import com.obvavo.beam.presentation.route.RouteActivity
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.obvavo.beam.repositories.stats.StatsCacheRepository
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    private val koin get() = KoinContextHandler.get()
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!
    /**
     * Set in setUp from the signed-in user; the test's database paths are built from it.
     */
    private var uid = ""

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        uid = RxFirebaseAuth.signInWithCredentialAuthResult(FirebaseAuth.getInstance(),
            GoogleAuthProvider.getCredential("google-id-token", null)).blockingGet().user!!.uid
        // These two types are switched on through the repository, which completes here, unlike the
        // news types below.
        listOf(NotificationType.DEFAULT, NotificationType.BEAM_STATISTICS).forEach {
            koin.get<NotificationsRepository>().toggleNotification(it, true).blockingAwait()
        }
        // switching news types on subscribes to their FCM topic, which never completes without Google's servers: keep the choice as stored
        koin.get<SharedPreferencesRepository>().notificationPreferences.edit()
            .putBoolean(NotificationType.BEAM_NEWS.name, true).putBoolean(NotificationType.NEW_TEMPLATES.name, true).commit()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
        stopKoin()
    }

    /**
     * single fails unless exactly one notification is showing. cancelAll then clears it, so the
     * next call sees only notifications posted after this one.
     */
    private fun posted(): Notification = shadowOf(manager).allNotifications.single().also { manager.cancelAll() }

    /**
     * The tap must open RouteActivity. The intent is returned so callers can check which screen or
     * beam it names.
     */
    private fun opened(notification: Notification): Intent = shadowOf(notification.contentIntent).savedIntent.also {
        assertEquals(RouteActivity::class.java.name, it.component!!.className)
    }

    /**
     * Throws unless a job is pending under jobId. The built parameters carry only that job's id
     * and extras.
     */
    private fun params(jobId: Int) = koin.get<JobScheduler>().getPendingJob(jobId)!!.let {
        JobParameters(null, null, it.id, it.extras, null, null, 0, false, false, false, null, null, null)
    }

    @Test
    fun messagesAndJobsPostNotificationsThatOpenTheApp() {
        // a news and a new-templates message
        val service = Robolectric.buildService(BeamMessagingService::class.java).create().get()
        // Setting gcm.n.e to 1 marks the bundle as a notification message, and type is the value
        // the asserts below tie to a channel and a screen.
        fun message(type: String) = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Hi"); putString("gcm.n.body", "Body of $type"); putString("type", type)
        })

        service.onMessageReceived(message("BEAM_NEWS"))
        val news = posted()
        assertEquals("BEAM_NEWS", news.channelId)
        assertEquals("Body of BEAM_NEWS", news.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(AppScreenToOpen.DASHBOARD, opened(news).getSerializableExtra("first_app_screen"))

        service.onMessageReceived(message("NEW_TEMPLATES"))
        val templates = posted()
        assertEquals("NEW_TEMPLATES", templates.channelId)
        assertEquals(AppScreenToOpen.ADD_WITH_NEWEST, opened(templates).getSerializableExtra("first_app_screen"))

        // a plain message with a title and no body posts nothing
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "Hi") }))
        // An empty list also shows that the two earlier notifications were cleared by posted.
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // the abandoned-upgrade job reminds an unpaid user to buy pro
        koin.get<NotificationsRepository>().scheduleAbandonUpgrade().blockingAwait()
        val notificationJob = Robolectric.buildService(NotificationJobService::class.java).create().get()
        // The abandoned-upgrade job must be pending under id 3 or params throws. onStartJob
        // returns true, yet the job still reports itself finished below.
        assertTrue(notificationJob.onStartJob(params(3)))
        assertEquals(AppScreenToOpen.BUY_PRO, opened(posted()).getSerializableExtra("first_app_screen"))
        assertTrue(shadowOf(notificationJob).isJobFinished)

        // the statistics job sums the published beam's cached stats into a notification
        val db = FirebaseDatabase.getInstance()
        db.getReference("users/$uid/integrations").setValue(mapOf("k1" to mapOf("type" to "FB_GROUP", "id" to "G")))
        // Published three days ago: 3 × 86,400,000 ms before now.
        val post = ShareItem("post1", "G", socialType = SocialType.FB_GROUP, publishedAt = System.currentTimeMillis() - 3 * 86_400_000L)
        db.getReference("users/$uid/published/b1").setValue(mapOf("name" to "Beam", "publishedAt" to 1,
            "shareItems" to mapOf("s1" to mapOf("id" to "post1", "integrationId" to "G", "socialType" to "FB_GROUP", "publishedAt" to post.publishedAt))))
        koin.get<StatsCacheRepository>().apply {
            // The two cached counts, 4 likes and 1 comment, add up to the 5 interactions expected
            // in the text.
            putStatsToCache(post, SocialStat(SocialStatType.LIKES, 4))
            putStatsToCache(post, SocialStat(SocialStatType.COMMENTS, 1))
        }
        // params below finds this job under the hash code of the beam key b1.
        koin.get<NotificationsRepository>().scheduleNotifications("b1").blockingAwait()
        val config = koin.get<FirebaseConfigRepository>().fetchConfig().test()
        // Idles until the config fetch completes; the loop would never end if it did not.
        while (config.completions() == 0L) shadowOf(Looper.getMainLooper()).idle()
        val statisticsJob = Robolectric.buildService(BeamStatisticsJobService::class.java).create().get()
        assertTrue(statisticsJob.onStartJob(params("b1".hashCode())))
        // Idled so that main-looper work started by the job runs before the notification is read.
        shadowOf(Looper.getMainLooper()).idle()
        val notification = posted()
        // The post is an FB_GROUP one, yet its interactions are reported under the FB name.
        assertEquals("Your beams got 5 ${app.getString(SocialType.FB.nameRes)} interactions.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The tap carries the beam key, so the app can open that beam.
        assertEquals("b1", opened(notification).getStringExtra("beamKey"))
        assertTrue(shadowOf(statisticsJob).isJobFinished)

        // with the statistics notification off, the job ends at once
        koin.get<NotificationsRepository>().toggleNotification(NotificationType.BEAM_STATISTICS, false).blockingAwait()
        val offJob = Robolectric.buildService(BeamStatisticsJobService::class.java).create().get()
        // Only whether the job finishes is checked; its return value is not.
        offJob.onStartJob(params("b1".hashCode()))
        assertTrue(shadowOf(offJob).isJobFinished)
    }
}
