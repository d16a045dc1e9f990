/*
 * Screen that asks the user to sign in again, offering Facebook, Google and GetResponse logins.
 * Button clicks and footer links are forwarded to the injected presenter. The view methods let the
 * presenter set the reason text, toggle a loader and ask about a found GetResponse account. The up
 * arrow and the back button both go through the presenter's cancel handler instead of closing the
 * screen directly.
 */
package com.obvavo.beam.presentation.reLogin

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.setSpanOnText
import com.obvavo.beam.extensions.setVectorDrawableLeft
import com.obvavo.beam.extensions.showWithRxButtons
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.base.BaseActivity
import com.obvavo.beam.repositories.login.LoginMethod
import com.obvavo.beam.tools.BlueClickableSpan
import com.jakewharton.rxbinding2.view.clicks
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_re_login.*
import org.koin.android.ext.android.inject

class ReLoginActivity : BaseActivity<ReLoginContract.View, ReLoginContract.Presenter>(), ReLoginContract.View {

    override val presenter: ReLoginContract.Presenter by inject()
    override val layoutId = R.layout.activity_re_login

    /**
     * Returning true marks the up arrow as handled so the default navigation does not run as well.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            presenter.onCancelLoginClick()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    override fun onViewBound() {
        setupActionBar()

        loginFb.setVectorDrawableLeft(R.drawable.ic_facebook_stroke)

        loginGoogle.setVectorDrawableLeft(R.drawable.ic_google)

        loginGr.setVectorDrawableLeft(R.drawable.ic_getresponse)

        // Facebook and Google share onLoginClick and differ only by LoginMethod, while GetResponse
        // has its own presenter entry point.
        loginFb
            .clicks()
            .subscribe {
                presenter.onLoginClick(LoginMethod.FACEBOOK)
            }

        loginGoogle
            .clicks()
            .subscribe {
                presenter.onLoginClick(LoginMethod.GOOGLE)
            }

        loginGr
            .clicks()
            .subscribe {
                presenter.onLoginGrClick()
            }

        val privacyPolicyText = getString(R.string.privacy_policy)
        val beamTermsText = getString(R.string.beam_terms)
        // Both link texts are passed into the footer format, so their exact substrings appear in
        // the result and setSpanOnText can find and mark them.
        val text = getString(R.string.login_footer, privacyPolicyText, beamTermsText)

        val spannable = SpannableString.valueOf(text)

        // Without LinkMovementMethod the clickable spans would not receive taps.
        footer.movementMethod = LinkMovementMethod.getInstance()
        footer.text = spannable.apply {
            spannable.setSpanOnText(privacyPolicyText) { BlueClickableSpan(context = this@ReLoginActivity) { presenter.onPrivacyPolicyClick() } }
            spannable.setSpanOnText(beamTermsText) { BlueClickableSpan(context = this@ReLoginActivity) { presenter.onTermsClick() } }
        }
    }


    /**
     * The when is used as an expression and must cover every ReLoginReason. BRAND_SETTINGS and
     * ADD_ETSY_INTEGRATION reuse the generic re-login text.
     */
    override fun updateInfoText(reason: ReLoginReason) {
        logoText.setText(
            when (reason) {
                ReLoginReason.RE_LOGIN -> R.string.re_login_reason_re_login
                ReLoginReason.SHARE -> R.string.re_login_reason_share
                ReLoginReason.DRAFT -> R.string.re_login_reason_draft
                ReLoginReason.ADD_INTEGRATION -> R.string.re_login_reason_social_add
                ReLoginReason.BRAND_SETTINGS -> R.string.re_login_reason_re_login
                ReLoginReason.BADGE -> R.string.re_login_reason_badge
                ReLoginReason.ADD_ETSY_INTEGRATION -> R.string.re_login_reason_re_login
            }
        )
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user has to pick one of the two
     * buttons. Any error from the dialog stream becomes false.
     */
    override fun showGetResponseAccountFoundDialog(): Single<Boolean> = MaterialDialog(this)
        .title(R.string.getresponse_account)
        .message(R.string.you_have_getresponse_account)
        .cancelable(false)
        .showWithRxButtons(R.string.login_with_getresponse, R.string.skip)
        .onErrorResumeNext { Single.just(false) }

    override fun showLoader() {
        loaderView.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loaderView.visibility = View.GONE
    }

    /**
     * super is not called, so back never finishes the activity by itself; the presenter decides
     * what cancelling means.
     */
    override fun onBackPressed() {
        presenter.onCancelLoginClick()
    }

}
