/*
 * Walks a new user from the welcome pages, through a skipped login, into the main screen, and
 * checks what the dashboard first shows. Each hop reads the intent the previous activity started
 * from its shadow and builds the next activity from it, so the test chains the screens by hand. Rx
 * work runs on the calling thread. After each click, idle() advances the main looper so posted and
 * delayed work settles before the next read.
 */
package com.obvavo.beam.presentation.login

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.presentation.dashboard.DashboardFragment
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.presentation.welcome.WelcomeActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * Advances the paused main looper by two seconds and runs every task posted or delayed within
     * that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun skippingLoginOpensMainWithDashboard() {
        // The tutorial the server offers on the dashboard
        FirebaseDatabase.getInstance().getReference("tutorials/short/1").setValue(mapOf("name" to "Tutorial", "jsonStorageRef" to "tutorials/short/1.json", "version" to 1))
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // "Continue" through the four pages, then "Get started"; "Skip" leaves at once
        repeat(4) { welcome.findViewById<View>(R.id.getStartedButton)!!.performClick(); idle() }
        // Reading nextStartedActivity removes the intent from the shadow's queue, so the read into
        // toLogin below sees only the intent started by skipToLogin.
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        welcome.findViewById<View>(R.id.skipToLogin)!!.performClick()
        idle()
        val toLogin = shadowOf(welcome).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        login.findViewById<View>(R.id.skipLogin)!!.performClick()
        idle()
        val toMain = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        idle()
        // MainActivity puts its current fragment in R.id.container; after a fresh start that must
        // be the dashboard.
        val dashboard = main.supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(dashboard is DashboardFragment)
        // A new user sees the greeting and the first-tutorial card
        val rows = dashboard!!.view!!.findViewById<RecyclerView>(R.id.dashboardList)!!
        // Exactly two rows are attached, and the second holds a LottieAnimationView as its logo.
        // Any toast shown during the flow would fail the last check.
        assertEquals(2, rows.childCount)
        assertTrue(rows.getChildAt(1).findViewById<View>(R.id.logo) is LottieAnimationView)
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
