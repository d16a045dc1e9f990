/*
 * Tests the settings screen's invite entry end to end. setUp starts ReplacementServer, fetches the
 * remote config and signs in with a custom token before any activity exists. The test opens
 * settings from MainActivity, finds the invite row in the list, clicks it and then inspects the
 * chooser intent that the activity started.
 */
package com.obvavo.beam.presentation.accountSettings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvavo.beam.R
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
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
import org.robolectric.Shadows.shadowOf
import replacement.ReplacementServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InviteFriendsTest {
    @Before
    fun setUp() {
        ReplacementServer.start()
        // Trampolines run RxJava's IO and computation work on the calling thread. They must be set
        // before the config fetch and the blocking login below, so that this work runs inside
        // setUp.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        KoinContextHandler.get().get<FirebaseConfigRepository>().fetchConfig().subscribe()
        KoinContextHandler.get().get<AuthenticationRepository>().performLoginByCustomToken("x.eyJ1aWQiOiJ1c2VyMSJ9.y").blockingAwait()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * Runs the main-looper tasks due within the next two seconds of simulated time, so that
     * clicks, fragment transactions and posted callbacks can settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun inviteFriendsHandsOnAShortLink() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.menu_settings)!!.performClick()
        idle()
        val settings = main.supportFragmentManager.findFragmentById(R.id.container) as AccountSettingsFragment
        val list = settings.view!!.findViewById<RecyclerView>(R.id.settingsItems)!!
        // Each position is scrolled into view before its holder is requested, because only bound
        // rows have one. firstNotNullOf throws if no row's title equals the invite_friends string.
        val invite = (0 until list.adapter!!.itemCount).firstNotNullOf { i ->
            list.scrollToPosition(i)
            idle()
            list.findViewHolderForAdapterPosition(i)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.linkTitle)?.text?.toString() == main.getString(R.string.invite_friends) }
        }
        invite.findViewById<View>(R.id.linkContainer)!!.performClick()
        idle()
        // nextStartedActivityForResult consumes the recorded start, so it is non-null only if the
        // chooser was launched with startActivityForResult.
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The regex needs the fixed prefix plus one or more word characters after /invite/, so a
        // link with an empty token fails.
        assertTrue(text, text.matches(Regex("Try this app: http://127\\.0\\.0\\.1:8089/invite/\\w+")))
        // no app here takes the invitation, so the chooser gets no empty option
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)
    }
}
