/*
 * Checks what the main screen does when the token of a stored Facebook integration is no longer
 * accepted: it must show the disconnected dialog and leave the integrations list empty. The test
 * signs in anonymously and stores the integration through the IntegrationsRepository it gets from
 * Koin. It then starts MainActivity, waits for the dialog text and reads the repository again to
 * see what is left.
 */
package com.obvavo.beam.presentation.main

import com.obvavo.beam.idleUntil
import com.facebook.login.LoginManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvavo.beam.R
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import replacement.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class DisconnectedIntegrationTest {
    /**
     * A getter, not a stored value: each use looks up the current global Koin context, which
     * teardown stops between tests.
     */
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        ReplacementServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().logOut()
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun facebookIntegrationWithARevokedTokenShowsTheDisconnectedDialog() {
        // Signs in and blocks until the Completable ends, so the user exists before the
        // integration is written.
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        // The user removed the app on Facebook: Graph no longer knows the token the app keeps
        koin.get<IntegrationsRepository>().addIntegration(
            SocialIntegration(name = "Robin Baker", typeString = "FB", id = "100000000000001", token = "EAA-revoked-token"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Formats R.string.integrations_disconnected with the facebook string as its argument; the
        // dialog must show exactly this text.
        val message = main.getString(R.string.integrations_disconnected, main.getString(R.string.facebook))
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(message) } }
        // test() subscribes a TestObserver, and idling the main looper lets the repository
        // deliver. single() then requires exactly one emission, and that emission must be an empty
        // list.
        val left = koin.get<IntegrationsRepository>().get().test()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<SocialIntegration>(), left.values().single())
    }
}
