/*
 * Connects social accounts from the integrations screen and checks what ends up stored: Facebook
 * pages, Facebook groups including the case where the app is not in the group yet, and Twitter.
 * Every test fetches the config, signs in with a Google credential, opens the screen and clicks a
 * row by its label. Each screen the app starts is then built from the captured intent, since
 * Robolectric only records started activities. Results are read back through
 * IntegrationsRepository, and tearDown logs out of both SDKs so sessions do not carry over.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import com.obvavo.beam.idleUntil
import com.facebook.login.LoginManager
import com.twitter.sdk.android.core.TwitterCore
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.GraphReplacement
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.obvavo.beam.R
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.FbGroupsActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup.AddBeamToGroupActivity
import com.obvavo.beam.presentation.socialMediaIntegrations.fbPages.FbPagesActivity
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SocialMediaIntegrationsActivityTest {
    @Before
    fun setUp() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().logOut()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
        RxJavaPlugins.reset()
        stopKoin()
    }

    /** Graph answers come back from the SDK's own threads: idle the main looper until [done]. */
    private fun rows(activity: Activity, listId: Int) =
        activity.findViewById<RecyclerView>(listId)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Matches the first row whose name view shows exactly this text. It stays null while the list
     * is not filled yet, which is what callers poll on.
     */
    private fun row(activity: Activity, listId: Int, name: String): View? =
        rows(activity, listId).find { it.findViewById<TextView>(R.id.name)?.text?.toString() == name }

    /** The activity [started] from [activity] (others it started before are passed over). */
    private fun started(activity: Activity, started: Class<*>): Intent {
        // Drains the started-activity queue, dropping intents for other classes, until one matches
        // or the queue is empty. The break leaves the inner loop, and idleUntil tries again after
        // idling. Dropped intents are gone from the queue for later calls.
        var found: Intent? = null
        idleUntil {
            while (found == null) found = (shadowOf(activity).nextStartedActivity ?: break).takeIf { it.component?.className == started.name }
            found != null
        }
        return found!!
    }

    private fun startedForResult(activity: Activity, started: Class<*>): ShadowActivity.IntentForResult {
        // The same search over activities started for a result, where the intent is wrapped
        // together with its request code.
        var found: ShadowActivity.IntentForResult? = null
        idleUntil {
            while (found == null) found = (shadowOf(activity).nextStartedActivityForResult ?: break).takeIf { it.intent.component?.className == started.name }
            found != null
        }
        return found!!
    }

    private fun integrations(): List<SocialIntegration> {
        // test() subscribes at once, idle delivers main-thread emissions, and single requires
        // exactly one emitted list.
        val read = KoinContextHandler.get().get<IntegrationsRepository>().get().test()
        shadowOf(Looper.getMainLooper()).idle()
        return read.values().single()
    }

    private fun openIntegrations(): Activity {
        // The config fetch is started without waiting. The sign-in blocks until it completes, so a
        // user exists before the screen is built.
        KoinContextHandler.get().get<FirebaseConfigRepository>().fetchConfig().subscribe()
        RxFirebaseAuth.signInWithCredentialAuthResult(FirebaseAuth.getInstance(), GoogleAuthProvider.getCredential("google-user-integrations", null)).blockingGet()
        return Robolectric.buildActivity(SocialMediaIntegrationsActivity::class.java).setup().get()
    }

    @Test
    fun facebookPagesAndAGroupAreConnected() {
        val screen = openIntegrations()
        idleUntil { row(screen, R.id.nestedSettingsList, screen.getString(R.string.facebook_page)) != null }
        // Facebook pages: the login asks for the publish permissions, then the user's pages are listed
        row(screen, R.id.nestedSettingsList, screen.getString(R.string.facebook_page))!!.performClick()
        val pages = Robolectric.buildActivity(FbPagesActivity::class.java, started(screen, FbPagesActivity::class.java)).setup().get()
        idleUntil { row(pages, R.id.pageList, "Robin's Flowers") != null }
        row(pages, R.id.pageList, "Robin's Flowers")!!.performClick()
        assertTrue(pages.isFinishing)

        // Facebook groups: this app is not in the group yet; its admin adds it on Facebook, then "Got it"
        row(screen, R.id.nestedSettingsList, screen.getString(R.string.facebook_group))!!.performClick()
        val groups = Robolectric.buildActivity(FbGroupsActivity::class.java, started(screen, FbGroupsActivity::class.java)).setup().get()
        idleUntil { row(groups, R.id.groupList, "Sourdough Friends") != null }
        row(groups, R.id.groupList, "Sourdough Friends")!!.performClick()
        val toAdd = startedForResult(groups, AddBeamToGroupActivity::class.java)
        val addToGroup = Robolectric.buildActivity(AddBeamToGroupActivity::class.java, toAdd.intent).setup().get()
        // Registers the app in that group id before Got it is pressed; the next test leaves this
        // step out.
        GraphReplacement.addAppToGroup("300000000000002")
        addToGroup.findViewById<View>(R.id.gotIt)!!.performClick()
        idleUntil { addToGroup.isFinishing }
        // Robolectric does not carry a result between separately built activities, so the add
        // screen's result code and intent are handed to the groups screen here, which then
        // finishes.
        shadowOf(groups).receiveResult(toAdd.intent, shadowOf(addToGroup).resultCode, shadowOf(addToGroup).resultIntent)
        assertTrue(groups.isFinishing)

        val connected = integrations()
        // The page is checked by its name and the group by its id, each expected exactly once.
        assertEquals(listOf("Robin's Flowers"), connected.filter { it.type == SocialType.FB_PAGE }.map { it.name })
        assertEquals(listOf("300000000000002"), connected.filter { it.type == SocialType.FB_GROUP }.map { it.id })
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun gotItBeforeTheAppWasAddedToTheGroupSaysToAddItFirst() {
        val screen = openIntegrations()
        idleUntil { row(screen, R.id.nestedSettingsList, screen.getString(R.string.facebook_group)) != null }
        row(screen, R.id.nestedSettingsList, screen.getString(R.string.facebook_group))!!.performClick()
        val groups = Robolectric.buildActivity(FbGroupsActivity::class.java, started(screen, FbGroupsActivity::class.java)).setup().get()
        idleUntil { row(groups, R.id.groupList, "Neighbourhood Market") != null }
        row(groups, R.id.groupList, "Neighbourhood Market")!!.performClick()
        val addToGroup = Robolectric.buildActivity(AddBeamToGroupActivity::class.java, startedForResult(groups, AddBeamToGroupActivity::class.java).intent).setup().get()
        // addAppToGroup is not called here, so the app is not in the group when Got it is pressed.
        addToGroup.findViewById<View>(R.id.gotIt)!!.performClick()
        val message = addToGroup.getString(R.string.app_not_added_to_fb_group)
        // Every showing dialog's text views are searched for the message, polled until one shows
        // it.
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(message) } }
        // The add screen must stay open after the failed check.
        assertFalse(addToGroup.isFinishing)
    }

    @Test
    fun twitterIsConnected() {
        val screen = openIntegrations()
        idleUntil { row(screen, R.id.nestedSettingsList, screen.getString(R.string.twitter)) != null }
        row(screen, R.id.nestedSettingsList, screen.getString(R.string.twitter))!!.performClick()
        // integrations() runs anew on each poll, re-reading the stored list until a Twitter entry
        // appears.
        idleUntil { integrations().any { it.type == SocialType.TWITTER } }
        // single also requires that only one Twitter integration is stored.
        assertEquals("beam_twitter_user", integrations().single { it.type == SocialType.TWITTER }.name)
    }
}
