/*
 * Runs the login screen. It wires the Facebook, Google, GetResponse and skip buttons to presenter
 * calls and builds a footer with clickable privacy policy and terms links. It also provides the
 * dialog, loader and navigation methods the presenter calls back into. Views are reached through
 * Kotlin synthetic properties of activity_login.
 */
package com.obvavo.beam.presentation.login

import android.content.Intent
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.setSpanOnText
import com.obvavo.beam.extensions.setVectorDrawableLeft
import com.obvavo.beam.extensions.showWithRxButtons
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.presentation.login.debug.DebugLoginActivity
import com.obvavo.beam.presentation.main.MainActivity
import com.obvavo.beam.repositories.login.LoginMethod
import com.obvavo.beam.tools.BlueClickableSpan
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.inject

class LoginActivity : BaseActivity<LoginContract.View, LoginContract.Presenter>(), LoginContract.View {
    override val presenter: LoginContract.Presenter by inject()
    override val layoutId = R.layout.activity_login

    override fun onViewBound() {
        loginFb.setVectorDrawableLeft(R.drawable.ic_facebook_stroke)
        loginGoogle.setVectorDrawableLeft(R.drawable.ic_google)
        loginGr.setVectorDrawableLeft(R.drawable.ic_getresponse)
        // Facebook and Google share onLoginClick and differ only by LoginMethod, while the
        // GetResponse and skip buttons each have their own presenter call.
        loginFb.clicks().subscribe { presenter.onLoginClick(LoginMethod.FACEBOOK) }
        loginGoogle.clicks().subscribe { presenter.onLoginClick(LoginMethod.GOOGLE) }
        loginGr.clicks().subscribe { presenter.onLoginGrClick() }
        skipLogin.clicks().subscribe { presenter.onSkipLoginClick() }
        // INVISIBLE keeps the debug button's space in the layout but hides it.
        debugLogin.visibility = View.INVISIBLE

        val linkPrivacyPolicy = getString(R.string.privacy_policy)
        val linkTerm = getString(R.string.beam_terms)
        // The link strings are formatted into the footer and then searched for by setSpanOnText,
        // so each span covers exactly the words shown.
        val footerText = getString(R.string.login_footer, linkPrivacyPolicy, linkTerm)
        val spannableFooterText = SpannableString.valueOf(footerText)
        // Without LinkMovementMethod, taps on the ClickableSpans in this TextView would not fire.
        footer.movementMethod = LinkMovementMethod.getInstance()
        spannableFooterText.setSpanOnText(linkPrivacyPolicy) { BlueClickableSpan(this) { presenter.onPrivacyPolicyClick() } }
        spannableFooterText.setSpanOnText(linkTerm) { BlueClickableSpan(this) { presenter.onTermsClick() } }
        footer.text = spannableFooterText
    }

    /**
     * Back and outside taps cannot dismiss the dialog, so the user must press one of the two
     * buttons.
     */
    override fun showGetResponseAccountFoundDialog() = MaterialDialog(this).run {
        title(R.string.getresponse_account)
        message(R.string.you_have_getresponse_account)
        cancelable(false)
        // Any error from the button Single becomes false, so the presenter gets a value rather
        // than an error.
        showWithRxButtons(R.string.login_with_getresponse, R.string.skip).onErrorResumeNext { _: Throwable -> Single.just(false) }
    }

    override fun openMain() {
        // Clearing the task means Back from the main screen does not return to login.
        startActivity(Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    private fun openDebugLogin() = startActivity(Intent(this, DebugLoginActivity::class.java))
}
