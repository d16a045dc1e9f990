/*
 * Checks the integration pickers against Firebase data that the tests write themselves. setUp runs
 * Rx IO and computation work on the calling thread and signs in anonymously, so each test can
 * write under users/<uid>/integrations before building the activity. One test checks that Done
 * turns the picked rows into the active integrations. The other checks that the share variant
 * hides integrations the beam's share items already use, including after the data changes.
 */
package com.obvavo.beam.presentation.share.selectIntegrations

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.models.database.PublishedBeam
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /**
     * Runs the main-looper tasks due within two seconds of simulated time, so database callbacks
     * and clicks can settle.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @Test
    fun pickedIntegrationsAreTheActiveOnesAfterDone() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Both integrations start disabled, so afterwards the only active one is the integration
        // that was clicked.
        FirebaseDatabase.getInstance().getReference("users/$uid/integrations").setValue(mapOf(
                "k1" to mapOf("type" to "FB_PAGE", "name" to "Soap shop", "enabled" to false),
                "k2" to mapOf("type" to "FB_GROUP", "name" to "Makers", "enabled" to false)))
        val picker = Robolectric.buildActivity(SelectIntegrationsActivity::class.java).setup().get()
        idle()
        val rows = picker.findViewById<RecyclerView>(R.id.integrationsList)!!
        // Clicks the second row's item; the assertion below expects that row's integration,
        // Makers, to end up active.
        rows.getChildAt(1).findViewById<View>(R.id.item)!!.performClick()
        idle()
        picker.findViewById<View>(R.id.doneItem)!!.performClick()
        idle()
        // Done must close the picker.
        assertTrue(picker.isFinishing)
        var active = listOf<String>()
        // The active list is read through the repository after the screen has finished, so the
        // pick must have been stored, not only held by the screen.
        KoinContextHandler.get().get<IntegrationsRepository>().getActiveIntegrations().subscribe { list -> active = list.map { it.name } }
        idle()
        assertEquals(listOf("Makers"), active)
    }

    @Test
    fun sharePickerOffersOnlyTheIntegrationsTheBeamDoesNotUseYet() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val integrations = FirebaseDatabase.getInstance().getReference("users/$uid/integrations")
        integrations.setValue(mapOf(
                "k1" to mapOf("type" to "FB_PAGE", "id" to "P", "name" to "Soap shop", "enabled" to true),
                "k2" to mapOf("type" to "FB_GROUP", "id" to "G", "name" to "Makers", "enabled" to false)))
        // The beam's only share item uses integration id P, which is the enabled Soap shop.
        val beam = PublishedBeam(key = "b1", shareItems = mapOf("s1" to ShareItem("post1", "P", socialType = SocialType.FB_PAGE)))
        // The whole PublishedBeam, not just a key, travels as the beamKey extra.
        val picker = Robolectric.buildActivity(SelectIntegrationsAndShareActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), SelectIntegrationsAndShareActivity::class.java).putExtra("beamKey", beam)).setup().get()
        idle()
        val rows = picker.findViewById<RecyclerView>(R.id.integrationsList)!!
        // Lays the list out before reading, so its rows exist as children whose names can be read.
        fun names() = rows.apply { measure(0, 0); layout(0, 0, 1080, 5000) }.let { list ->
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.name)?.text?.toString() }
        }
        // Soap shop is hidden even though it is enabled, because the beam uses it; Makers is
        // offered even though it is disabled.
        assertEquals(listOf("Makers"), names())
        picker.findViewById<View>(R.id.doneItem)!!.performClick()
        idle()
        // back on the list after Done, a change to the integrations brings back none the beam uses
        integrations.child("k2/name").setValue("Makers club")
        idle()
        // Only the absence of the used integration is checked, so a rebuilt list must still leave
        // Soap shop out.
        assertFalse(names().contains("Soap shop"))
    }
}
