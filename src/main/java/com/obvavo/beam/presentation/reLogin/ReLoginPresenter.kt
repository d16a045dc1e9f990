/*
 * Drives the re-login screen: bind shows the reason passed in extras, and each handler runs an Rx
 * chain registered with the presenter. A login runs the network check and then the provider login,
 * and on success uploads tutorial state and finishes with RESULT_OK. If login fails with
 * UserHasGetResponseAccountException and the user accepts the dialog, the presenter logs out and
 * starts LoginGrActivity. onActivityResult then turns that result into done or an anonymous-login
 * fallback.
 */
package com.obvavo.beam.presentation.reLogin

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle

import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.login.LoginActivity
import com.obvavo.beam.presentation.login.gr.LoginGrActivity
import com.obvavo.beam.presentation.webView.WebViewActivity
import com.obvavo.beam.presentation.webView.WebViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.UserHasGetResponseAccountException
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.login.LoginMethod

import io.reactivex.Completable
import io.reactivex.functions.Action

class ReLoginPresenter(
    private val authRepository: AuthenticationRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val fbConfigRepository: FirebaseConfigRepository,
    private val analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<ReLoginContract.View>(analyticsRepository, ScreenName.GUEST_TO_USER), ReLoginContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)

        // Requires extras to hold a ReLoginReason under RE_LOGIN_VERSION_KEY, because the cast to
        // a non-null type throws if extras or the entry is missing.
        val reLoginReason = extras?.getSerializable(ReLoginContract.RE_LOGIN_VERSION_KEY) as ReLoginReason

        view.updateInfoText(reLoginReason)
    }


    override fun onLoginClick(loginMethod: LoginMethod) {
        // The network check runs before performLogin, so an offline device fails without starting
        // the provider login.
        networkStateRepository.requireNetworkConnectedOrError()
            .andThen(authRepository.performLogin(view.activity, loginMethod))
            .onErrorResumeNext { error ->
                if (error is UserHasGetResponseAccountException) handleExistingAccount(error)
                else Completable.error(error)
            }
            .doOnSubscribe {
                analyticsRepository.logAnalyticsLoginType(loginMethod)
                view.showLoader()
            }
            .subscribe(::done, { e ->
                view.hideLoader()

                // This exception arrives here after the user accepts the dialog in
                // handleExistingAccount, which re-emits it. Declining completes the chain and
                // calls done instead.
                if (e is UserHasGetResponseAccountException) {
                    analyticsRepository.logEvent(EventType.USER_WITH_GETRESPONSE_ACCOUNT_LOGIN)
                    authRepository.logout()

                    view.startActivityForResult(LoginGrActivity::class.java, LOGIN_GR_REQUEST_CODE) {
                        putExtra(EMAIL, e.email)
                    }
                } else view.handleErrorAndShowToast(e)
            }).register(this)
    }

    /**
     * Maps the dialog answer onto the login chain: true turns it back into an error carrying e,
     * and false completes it so onLoginClick treats the login as a success.
     */
    private fun handleExistingAccount(e: UserHasGetResponseAccountException): Completable {
        return view.showGetResponseAccountFoundDialog()
            .flatMapCompletable { accepted ->
                if (accepted) Completable.error(e) else Completable.complete()
            }
    }

    /**
     * Shared success path for a direct login and a LoginGrActivity RESULT_OK. The activity
     * finishes only after the tutorial upload completes, and an upload error shows an alert and
     * leaves the screen open.
     */
    private fun done() {
        userSettingsRepository.uploadTutorialStateToRemote()
            .subscribe(Action {
                view.activity.setResult(RESULT_OK)
                view.activity.finish()
            }, view::handleErrorAndShowAlert)
            .register(this)
    }


    override fun onCancelLoginClick() {
        view.activity.setResult(RESULT_CANCELED)
        view.activity.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any request code other than LOGIN_GR_REQUEST_CODE is passed on to
        // authRepository.registerLoginResult.
        when (requestCode) {
            LOGIN_GR_REQUEST_CODE -> {
                if (resultCode == RESULT_OK) {
                    done()
                } else {
                    // LoginGrActivity returned without RESULT_OK, so this restores an anonymous
                    // session if needed and hides the loader shown by onLoginGrClick, or goes back
                    // to the login screen if that fails.
                    authRepository.loginAnonymouslyIfNeeded()
                        .subscribe({ view.hideLoader() }, ::backToLoginScreen)
                        .register(this)
                }
            }
            else -> authRepository.registerLoginResult(requestCode, resultCode, data)
        }
    }

    private fun backToLoginScreen(e: Throwable) {
        view.handleErrorAndShowToast(e)
        view.startActivity(LoginActivity::class.java) {
            // CLEAR_TASK with NEW_TASK drops the current task's activities, so LoginActivity
            // starts as the root of a fresh task.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }


    override fun onLoginGrClick() {
        // The loader stays up until onActivityResult: it is hidden after the anonymous-login
        // fallback, while RESULT_OK leads to done finishing the activity.
        view.showLoader()
        view.startActivityForResult(LoginGrActivity::class.java, LOGIN_GR_REQUEST_CODE)
    }


    override fun onPrivacyPolicyClick() {
        networkStateRepository.requireNetworkConnectedOrError()
            .subscribe({
                WebViewActivity.openWebView(view, WebViewModel(
                    fbConfigRepository.privacyPolicySocialAdsUrl,
                    R.string.privacy_policy,
                    ScreenName.PRIVACY_POLICY
                ))
            }, view::handleErrorAndShowAlert)
            .register(this)
    }

    override fun onTermsClick() {
        networkStateRepository.requireNetworkConnectedOrError()
            .subscribe({
                WebViewActivity.openWebView(view, WebViewModel(
                    fbConfigRepository.termsOfServiceSocialAdsUrl,
                    R.string.beam_terms,
                    ScreenName.BEAM_TERMS))
            }, view::handleErrorAndShowAlert)
            .register(this)
    }

    companion object {
        private const val EMAIL = "email"
        /**
         * Lets onActivityResult tell LoginGrActivity results apart from those passed to the
         * repository.
         */
        private const val LOGIN_GR_REQUEST_CODE = 2893
    }
}
