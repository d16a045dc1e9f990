package com.obvavo.beam.presentation.dashboard

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.extensions.rxDeserializeAnimation
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.bodymovin.LottieAnimationParser
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertFalse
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
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DashboardFragmentTest {
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** What UploadPresenter does when a beam is shared: the published beam with its animation. */
    private fun publish() {
        val json = RuntimeEnvironment.getApplication().assets.open("animations/create.json").readBytes()
        val animation = koin.get<LottieAnimationParser>().rxDeserializeAnimation(json).blockingGet()
        koin.get<PublishedBeamsRepository>().createPublishedBeam(PublishedBeam(name = "Beam"), animation).subscribe()
        idle()
    }

    @Test
    fun rateAppCardShowsAfterTheConfiguredPublications() {
        val config = koin.get<FirebaseConfigRepository>()
        config.fetchConfig().subscribe()
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        idle()
        repeat(config.rateAppPublicationsNumber - 1) { publish() }
        // the account is older than the configured days
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.DAYS.toMillis(config.rateAppDaysNumber + 1L))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = main.findViewById<RecyclerView>(R.id.dashboardList)!!
        fun rateCardShown() = (0 until list.childCount).any { list.getChildAt(it).findViewById<android.view.View>(R.id.rateNow) != null }
        assertFalse(rateCardShown())

        publish()
        assertTrue(rateCardShown())
    }
}
