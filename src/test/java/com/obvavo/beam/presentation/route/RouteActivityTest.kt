/*
 * Checks where the routing screen sends the user at start. A fresh install with no login goes to
 * the welcome screen, and the route screen finishes. A signed-in user opened with an unknown
 * notification type goes straight to the main screen. Each test ends with stopKoin so the next one
 * starts a new Koin context.
 */
package com.obvavo.beam.presentation.route

import android.content.Intent
import android.os.Looper
import com.obvavo.beam.BeamApplication
import com.obvavo.beam.idleUntil
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.welcome.WelcomeActivity
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RouteActivityTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun newUserIsRoutedToWelcome() {
        // Robolectric builds the application named in the manifest; this asserts that it is
        // BeamApplication.
        assertTrue(RuntimeEnvironment.getApplication() is BeamApplication)
        val activity = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notificationNamingNoScreenOpensMainAtOnce() {
        KoinContextHandler.get().get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        // Taken before the activity is built, so setup time counts toward the 5 s bound checked
        // below.
        val start = System.currentTimeMillis()
        val intent = Intent(RuntimeEnvironment.getApplication(), RouteActivity::class.java).putExtra("type", "SOMETHING_NEW")
        val activity = Robolectric.buildActivity(RouteActivity::class.java, intent).setup().get()
        // the deferred app-link fetch finds no link and routing goes on, well before its 20 s timeout
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(System.currentTimeMillis() - start < 5_000)
    }
}
