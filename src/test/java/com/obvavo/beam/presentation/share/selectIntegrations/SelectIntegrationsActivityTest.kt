/*
 * Checks that picking integrations on the selection screen and pressing done stores only the
 * picked ones as active. Before each test, Rx work is forced onto the calling thread and the user
 * signs in anonymously, so a uid exists when the test seeds two disabled integrations under it.
 * idle gives the main looper 2 s after every step so database reads and clicks settle.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.repositories.database.IntegrationsRepository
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectIntegrationsActivityTest {
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
        KoinContextHandler.get().get<AuthenticationRepository>().loginAnonymously().blockingAwait()
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun pickedIntegrationsAreTheActiveOnesAfterDone() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseDatabase.getInstance().getReference("users/$uid/integrations").setValue(mapOf(
                "k1" to mapOf("type" to "FB_PAGE", "name" to "Soap shop", "enabled" to false),
                "k2" to mapOf("type" to "FB_GROUP", "name" to "Makers", "enabled" to false)))
        val picker = Robolectric.buildActivity(SelectIntegrationsActivity::class.java).setup().get()
        idle()
        val rows = picker.findViewById<RecyclerView>(R.id.integrationsList)!!
        // Child 1 is the second laid-out row, and the final assertion expects it to be the one
        // named Makers.
        rows.getChildAt(1).findViewById<View>(R.id.item)!!.performClick()
        idle()
        picker.findViewById<View>(R.id.doneItem)!!.performClick()
        idle()
        assertTrue(picker.isFinishing)
        var active = listOf<String>()
        // Subscribed after the screen finished, so it reads what was saved; the idle that follows
        // lets the list reach active.
        KoinContextHandler.get().get<IntegrationsRepository>().getActiveIntegrations().subscribe { list -> active = list.map { it.name } }
        idle()
        assertEquals(listOf("Makers"), active)
    }
}
