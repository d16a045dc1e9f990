/*
 * Checks the subscription purchase screen for a user who signed in anonymously and is not premium,
 * running under Robolectric with the app's Koin graph. openBuyPro signs the user in, confirms they
 * are still free, and starts BuySubscriptionActivity with the pro-template upgrade reason. idle
 * then lets the store and config work post back to the main looper and run. One test fetches the
 * remote config first, so plans and prices are known. The other skips the fetch, so no
 * subscription is named and an alert is shown instead.
 */
package com.obvavo.beam.presentation.buySubscription

import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.obvavo.beam.R
import com.obvavo.beam.models.local.BuyProReason
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.notifications.NotificationsScheduler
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
        // The Koin context is global, so it must be stopped here; otherwise the next test's
        // application start would find one still running.
        stopKoin()
    }

    private fun idle() {
        // Each of twenty rounds sleeps 20 ms of real time and then runs 50 ms of looper time,
        // about 0.4 s and 1 s in total. This lets work finishing on other threads post back and be
        // run on the main thread.
        repeat(20) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    private fun openBuyPro(): BuySubscriptionActivity {
        val koin = KoinContextHandler.get()
        // The purchase flow needs a signed-in user; blockingAwait returns only once the anonymous
        // login has completed.
        koin.get<AuthenticationRepository>().loginAnonymously().blockingAwait()
        // This is a precondition for both tests: every assertion about an unpaid purchase assumes
        // the user starts without premium.
        assertFalse(koin.get<SubscriptionRepository>().isPremiumUser().blockingGet())
        val intent = Intent(RuntimeEnvironment.getApplication(), BuySubscriptionActivity::class.java)
            .putExtra(BuySubscriptionPresenter.EXTRA_UPGRADE_REASON_KEY, BuyProReason.PRO_TEMPLATE)
        // setup drives the activity through create, start, resume and a visible window, so its
        // views exist as soon as it returns.
        val activity = Robolectric.buildActivity(BuySubscriptionActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    @Test
    fun unpaidUserSeesBothPlansWithPricesAndStaysUnpaidWhenLeavingThePurchase() {
        val koin = KoinContextHandler.get()
        koin.get<FirebaseConfigRepository>().fetchConfig().subscribe()
        idle()
        val activity = openBuyPro()

        // A non-empty carousel and a hidden loader show that loading finished with content, not
        // that it is still running.
        assertTrue(activity.findViewById<RecyclerView>(R.id.buyCarousel)!!.adapter!!.itemCount > 0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loaderView)!!.visibility)
        // the store's prices of the subscriptions the remote config names
        assertEquals("$4.99", activity.findViewById<TextView>(R.id.monthlyPrice)!!.text.toString())
        assertEquals("$47.99", activity.findViewById<TextView>(R.id.yearlyPrice)!!.text.toString())

        val jobs = activity.getSystemService(JobScheduler::class.java)!!
        // The abandon-upgrade reminder must be absent before the click, so its presence afterwards
        // can only come from leaving the purchase.
        assertFalse(jobs.allPendingJobs.any { it.id == NotificationsScheduler.ABANDON_UPGRADE_JOB_ID })
        activity.findViewById<View>(R.id.buyButton)!!.performClick()
        idle()
        // the purchase was not paid: still free, and reminded of the upgrade later
        assertFalse(koin.get<SubscriptionRepository>().isPremiumUser().blockingGet())
        assertTrue(jobs.allPendingJobs.any { it.id == NotificationsScheduler.ABANDON_UPGRADE_JOB_ID })
        // The screen stays open after the unpaid purchase; only the alert in the other test closes
        // it.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun plansTheStoreDoesNotSellGiveAnAlertWhoseOkLeavesTheScreen() {
        // the remote config is not fetched yet: it names no subscription
        val activity = openBuyPro()

        // getLatestDialog returns the most recently shown dialog. Here that is the alert raised
        // because the store sells none of the named plans.
        val alert = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(alert.isShowing)
        assertFalse(activity.isFinishing)
        alert.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        // Pressing the alert's positive button is what finishes the activity; before the click it
        // was not finishing.
        assertTrue(activity.isFinishing)
    }
}
