/*
 * Exercises GR login both as a screen LoginActivity starts for a result and as a screen built on
 * its own. The first test types credentials and waits for the wrong-credentials view, then retries
 * with the right password. It then hands the GR result back to LoginActivity, which must go on to
 * MainActivity. grLoginAlerts covers refusals that appear as a dialog message while the GR screen
 * stays open. Every test starts ReplacementServer and runs Rx io and computation work on the
 * calling thread.
 */
package com.obvavo.beam.presentation.login.gr

import com.obvavo.beam.idleUntil
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.obvavo.beam.R
import com.obvavo.beam.presentation.login.LoginActivity
import com.obvavo.beam.presentation.main.MainActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import replacement.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class LoginGrActivityTest {
    @Before
    fun setUp() {
        ReplacementServer.start()
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxJavaPlugins.setComputationSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        stopKoin()
    }

    @Test
    fun wrongPasswordShowsMessageThenGrLoginOpensMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.loginGr)!!.performClick()
        // Keeps the whole request and not just its intent, because the result later returned to
        // LoginActivity must name this same intent.
        val toGr = shadowOf(login).nextStartedActivityForResult
        val gr = Robolectric.buildActivity(LoginGrActivity::class.java, toGr.intent).setup().get()
        val wrongCredentials = gr.findViewById<TextView>(R.id.wrongCredentialsView)!!
        gr.findViewById<TextInputLayout>(R.id.userView)!!.editText!!.setText("anna@shop.example")
        val password = gr.findViewById<TextInputLayout>(R.id.passwordView)!!.editText!!
        password.setText("wrong")
        gr.findViewById<View>(R.id.loginButton)!!.performClick()
        // The login call finishes asynchronously, so the test waits for the wrong-credentials view
        // to become visible before asserting on it.
        idleUntil { wrongCredentials.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, wrongCredentials.visibility)

        // The same screen and user field are reused and only the password changes, so the second
        // click shows that the screen recovers from a refusal.
        password.setText("anna-secret")
        gr.findViewById<View>(R.id.loginButton)!!.performClick()
        // A finishing GR screen is the sign of success; the result code and the Firebase uid are
        // checked only after it finishes.
        idleUntil { gr.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(gr).resultCode)
        assertEquals("gr-anna", FirebaseAuth.getInstance().currentUser!!.uid)
        // The two activities were built separately, so the test delivers the OK result, with no
        // data, to LoginActivity by hand; LoginActivity must answer it by starting MainActivity.
        shadowOf(login).receiveResult(toGr.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** GR login with an account the server refuses: an alert with [message], and the user stays on GR login. */
    private fun grLoginAlerts(email: String, password: String, message: Int) {
        // Built without an intent, so no e-mail is passed in and the test types both fields.
        val gr = Robolectric.buildActivity(LoginGrActivity::class.java).setup().get()
        gr.findViewById<TextInputLayout>(R.id.userView)!!.editText!!.setText(email)
        gr.findViewById<TextInputLayout>(R.id.passwordView)!!.editText!!.setText(password)
        gr.findViewById<View>(R.id.loginButton)!!.performClick()
        // Searches every dialog shown so far, not only the latest, for one that is still showing
        // and contains the message.
        idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && texts(it.window!!.decorView).contains(gr.getString(message)) } }
        assertFalse(gr.isFinishing)
    }

    /**
     * Each case is an e-mail and password pair that the server refuses with its own message
     * string.
     */
    @Test
    fun grLoginWithAnEmailAlreadyInUseSaysSo() = grLoginAlerts("used@mail.example", "used-secret", R.string.gr_login_email_already_exists)

    @Test
    fun grLoginOfASubUserSaysSubUsersCannotLogInHere() = grLoginAlerts("team@mail.example", "team-secret", R.string.gr_login_sub_user)
}
