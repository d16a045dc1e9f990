/*
 * Runs a login screen that collects a user name and password and passes them to an injected
 * presenter, which answers through the View callbacks below. onViewBound wires everything once the
 * layout is bound: the action bar, input listeners, an optional pick list of build-configured
 * accounts, and a footer with clickable policy and terms links. The activity result starts as
 * canceled and becomes OK only when the presenter calls finishSuccessfuly. Any edit to either
 * field, and each login attempt, hides the wrong-credentials message.
 */
package com.obvavo.beam.presentation.login.gr

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.obvavo.beam.BuildConfig
import com.obvavo.beam.R
import com.obvavo.beam.extensions.setSpanOnText
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.freemium.FreemiumUpgradeActivity
import com.obvavo.beam.tools.BlueClickableSpan
import com.github.belralin.richedittext.other.TextWatcherAdapter

import kotlinx.android.synthetic.main.activity_login_gr.*
import org.koin.android.ext.android.inject

class LoginGrActivity :
        BaseActivity<LoginGrContract.View, LoginGrContract.Presenter>(), LoginGrContract.View {

    override val layoutId = R.layout.activity_login_gr

    override val presenter: LoginGrContract.Presenter by inject()

    /**
     * Resolves the input method service on first use, which happens only in login().
     */
    private val inputMethodManagerLazy = lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onViewBound() {
        // Set first so that leaving the screen any way other than finishSuccessfuly reports a
        // canceled result.
        setResult(Activity.RESULT_CANCELED)
        setupActionBar()
        setupInputs()
        setupDebugLogin()
        setupFooter()
    }

    private fun setupInputs() {
        loginButton.setOnClickListener { login() }
        // A change to either field clears any earlier wrong-credentials message.
        userView.editText!!.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(text: Editable) {
                showWrongCredentials(false)
            }
        })
        passwordView.editText!!.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(text: Editable) {
                showWrongCredentials(false)
            }
        })
        // Search or Done from the soft keyboard, or a hardware Enter key-down, submits and
        // consumes the event; other actions return false so default handling continues.
        passwordView.editText!!.setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || keyEvent?.action == KeyEvent.ACTION_DOWN && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                login()
                true
            } else {
                false
            }
        }
    }

    private fun setupDebugLogin() {
        // The debug entry is made visible only when the build defines debug users.
        if (BuildConfig.DEBUG_GR_USERS != null) {
            debugLoginView.visibility = View.VISIBLE
        }

        debugLoginView.setOnClickListener {
            // Both build values are semicolon-separated lists read by position, so picking the
            // second user also fills in the second password.
            val users = BuildConfig.DEBUG_GR_USERS!!.split(";")
            val passwords = BuildConfig.DEBUG_GR_PASSWORDS!!.split(";")
            val userView = userView.editText!!
            val passwordView = passwordView.editText!!

            MaterialDialog(this).listItems(items = users) { _, index, _ ->
                userView.setText(users[index])
                passwordView.setText(passwords[index])
            }.show()
        }
    }

    override fun showWrongCredentials(show: Boolean) {
        // INVISIBLE rather than GONE keeps the view's space, so toggling the message does not
        // shift the other views.
        wrongCredentialsView.visibility =
                if (show) View.VISIBLE
                else View.INVISIBLE
    }

    private fun login() {
        showWrongCredentials(false)
        val inputMethodManager = inputMethodManagerLazy.value
        // When nothing has focus, a new view is created only to supply a window token for the
        // call.
        inputMethodManager.hideSoftInputFromWindow((currentFocus ?: View(activity)).windowToken, 0)

        presenter.login(userView.editText!!.text.toString(), passwordView.editText!!.text.toString())
    }

    private fun setupFooter() {
        val privacyPolicyString = getString(R.string.privacy_policy)
        val termsString = getString(R.string.beam_terms)
        val footerString = getString(R.string.gr_login_footer, privacyPolicyString, termsString)

        val footer = SpannableString.valueOf(footerString)
        // Without LinkMovementMethod the clickable spans would not receive taps.
        footerView.movementMethod = LinkMovementMethod.getInstance()
        // The span goes on the privacy policy text inside the formatted footer, and a tap on it is
        // routed to the presenter; the terms span below works the same way.
        footer.setSpanOnText(privacyPolicyString, {
            BlueClickableSpan(this) {
                presenter.onPrivacyPolicyClick()
            }
        })
        footer.setSpanOnText(termsString, {
            BlueClickableSpan(this) {
                presenter.onTermsClick()
            }
        })
        footerView.text = footer
    }

    override fun lockEmail(email: String) {
        // The email is filled in but its field is hidden, along with the debug entry and footer,
        // so login() still reads it while the user types only the password.
        titleView.setText(R.string.type_your_getresponse_password)
        userView.editText!!.setText(email)
        userView.visibility = View.GONE
        debugLoginView.visibility = View.GONE
        footerView.visibility = View.GONE
    }

    override fun finishSuccessfuly() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showUpgrade() {
        val intent = Intent(this, FreemiumUpgradeActivity::class.java)
        // Clearing the task makes the upgrade screen the root of a new task, so back does not
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }
}
