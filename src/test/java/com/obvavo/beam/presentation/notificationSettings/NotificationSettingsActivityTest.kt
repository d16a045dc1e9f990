/*
 * Checks under Robolectric that turning on the news notification switch in the settings screen
 * subscribes the user and leaves the switch on. Before each test, Rx io and computation work is
 * forced onto the calling thread. After it, the Rx hooks and the Koin context are reset so the
 * next test starts fresh. The test signs in anonymously and idles the main looper so the list is
 * bound. It then finds the news row by its displayed name, clicks its checkbox and reads the
 * choice back from NotificationsRepository.
 */
package com.obvavo.beam.presentation.notificationSettings

import android.os.Looper
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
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
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsActivityTest {
    /**
     * A getter rather than a stored value, so each access reads whichever Koin context is current,
     * which stopKoin replaces between tests.
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        // The trampoline scheduler runs scheduled work at once on the subscribing thread, so
        // repository chains complete before the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    @Test
    fun newsSwitchedOnSubscribesAndIsKept() {
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        val settings = Robolectric.buildActivity(NotificationSettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = settings.findViewById<RecyclerView>(R.id.nestedSettingsList)!!
        // Only rows laid out as children are searched, and first throws if no row shows the news
        // channel name.
        val news = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.name)?.text?.toString() == settings.getString(R.string.notifications_news_channel_name) }
        val switch = news.findViewById<CheckBox>(R.id.checkbox)!!
        assertFalse(switch.isChecked)
        switch.performClick()
        // the topic subscription completes, so the choice is kept (no 20 s timeout)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(koin.get<NotificationsRepository>().isNotificationEnabled(NotificationType.BEAM_NEWS))
        assertTrue(switch.isChecked)
    }
}
