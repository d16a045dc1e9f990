package com.obvavo.beam.presentation.buySubscription

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.obvavo.beam.R
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BuySubscriptionActivityTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    private fun idle() {
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    @Test
    fun unpaidUserSeesThePlansScreenAndAnAlertWhenBillingIsUnavailable() {
        val koin = KoinContextHandler.get()
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        assertFalse(koin.get<SubscriptionRepository>().isPremiumUser().blockingGet())
        val intent = Intent(RuntimeEnvironment.getApplication(), BuySubscriptionActivity::class.java)
            .putExtra(BuySubscriptionPresenter.EXTRA_UPGRADE_REASON_KEY, BuyProReason.PRO_TEMPLATE)

        val activity = Robolectric.buildActivity(BuySubscriptionActivity::class.java, intent).setup().get()
        idle()

        assertTrue(activity.findViewById<RecyclerView>(R.id.buyCarousel)!!.adapter!!.itemCount > 0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loaderView)!!.visibility)
        // the offers can't be fetched: an error alert whose OK leaves the screen
        val alert = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(alert.isShowing)
        assertFalse(activity.isFinishing)
        alert.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
