/*
 * Signs in through the Facebook and Google buttons of LoginActivity and checks where each path
 * ends: the main screen, staying on login, or a dialog that hands the e-mail to GR login. Each
 * test builds a fresh LoginActivity, clicks one button and then polls through idleUntil, reading
 * started intents from the activity's shadow queue. The text helpers walk a view tree depth first,
 * so dialogs are matched by the strings they show rather than by view ids. Teardown logs out of
 * the Facebook SDK, resets the RxJava hooks and stops Koin, so no sign-in state carries into the
 * next test.
 */
package com.obvavo.beam.presentation.login

import com.obvavo.beam.idleUntil
import com.facebook.login.LoginManager
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.obvavo.beam.R
import com.obvavo.beam.presentation.login.gr.LoginGrActivity
import com.obvavo.beam.presentation.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replacement.ReplacementServer

/** Facebook and Google sign-in from the login screen, with the e-mail check against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {
    @Before
    fun setUp() {
        ReplacementServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // LoginManager.logOut clears the Facebook SDK's current access token and profile, which
        // are process-wide and would otherwise carry into the next test.
        LoginManager.getInstance().logOut()
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * Builds a LoginActivity with no intent extras and presses one sign-in button; the caller does
     * the waiting.
     */
    private fun loginWith(buttonId: Int): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(buttonId)!!.performClick()
        return login
    }

    private fun assertOpensMain(login: LoginActivity) {
        var opened = false
        // Each check drains the started-activity queue until it is empty (nextStartedActivity
        // returns null) or MainActivity turns up. opened latches to true, and the ||
        // short-circuits, so once MainActivity has been found later checks skip draining and keep
        // reporting success.
        idleUntil { opened = opened || generateSequence { shadowOf(login).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name }; opened }
    }

    /**
     * Collects TextView texts in child order, depth first. Leaves that are not TextViews add
     * nothing, so a group with no text views gives an empty list.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /**
     * Registers an account of type com.google with no password or user data, so that Google
     * sign-in finds it on the device.
     */
    private fun addGoogleAccount(email: String) =
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(Account(email, "com.google"), null, null)

    @Test
    fun facebookLoginOpensMainAndSettingsShowTheUser() {
        val login = loginWith(R.id.loginFb)
        assertOpensMain(login)
        assertEquals("facebook.com", FirebaseAuth.getInstance().currentUser!!.providerData.last().providerId)
        // This MainActivity is built without the login's intent, so the user the settings page
        // shows must come from the sign-in above. The name arrives later, so the test waits for it
        // before checking the e-mail.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.menu_settings)!!.performClick()
        idleUntil { main.findViewById<TextView>(R.id.userName)?.text?.toString() == "Robin Baker" }
        assertEquals("robin.baker@example.com", main.findViewById<TextView>(R.id.userEmail)!!.text.toString())
    }

    @Test
    fun googleLoginOpensMain() {
        addGoogleAccount("sam.baker@example.com")
        val login = loginWith(R.id.loginGoogle)
        assertOpensMain(login)
        assertEquals("sam.baker@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test
    fun backingOutOfGoogleSignInShowsNothingAndStaysOnLogin() {
        // no Google account on the device: the user backs out of the account picker
        val login = loginWith(R.id.loginGoogle)
        // The loader turning GONE marks the end of the attempt; only after that do the no-toast,
        // not-finishing and no-MainActivity checks mean anything.
        idleUntil { login.findViewById<View>(R.id.loaderView)!!.visibility == View.GONE }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertTrue(generateSequence { shadowOf(login).nextStartedActivity }.none { it.component?.className == MainActivity::class.java.name })
    }

    @Test
    fun googleSignInOfAGrCustomerOffersTheGrAccount() {
        addGoogleAccount("anna@shop.example")
        val login = loginWith(R.id.loginGoogle)
        // The dialog appears only after the e-mail check has run, so the test waits for the latest
        // dialog to be showing before it reads that dialog's texts.
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(login.getString(R.string.you_have_getresponse_account)))
        // "Log in with GetResponse" leaves the Google sign-in and opens GR login with the e-mail
        dialog.window!!.decorView.findViewWithText(login.getString(R.string.login_with_getresponse)).performClick()
        var toGr: Intent? = null
        // The elvis keeps the first matching intent once it is found. Without it, later checks
        // would drain an empty queue and firstOrNull would set toGr back to null.
        idleUntil { toGr = toGr ?: generateSequence { shadowOf(login).nextStartedActivityForResult?.intent }
            .firstOrNull { it.component?.className == LoginGrActivity::class.java.name }; toGr != null }
        assertEquals("anna@shop.example", toGr!!.getStringExtra("email"))
    }

    /**
     * Finds the view showing exactly the given text by descending into the first child that is, or
     * contains, a TextView with that text. The text must exist below this view: a non-matching
     * leaf fails the ViewGroup cast, and a group without a match makes first throw
     * NoSuchElementException.
     */
    private fun View.findViewWithText(text: String): View =
        if (this is TextView && this.text.toString() == text) this
        else (this as ViewGroup).let { group -> (0 until group.childCount).map { group.getChildAt(it) }
            .first { it is TextView && it.text.toString() == text || it is ViewGroup && texts(it).contains(text) }.findViewWithText(text) }
}
