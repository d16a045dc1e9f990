package com.obvavo.beam.presentation.route

import android.os.Looper
import com.obvavo.beam.BeamApplication
import com.obvavo.beam.presentation.welcome.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
        assertTrue(RuntimeEnvironment.getApplication() is BeamApplication)
        val activity = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
