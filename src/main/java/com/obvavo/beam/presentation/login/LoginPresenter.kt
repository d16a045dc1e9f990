/*
 * Drives the login screen with RxJava chains that first require a network connection, then run a
 * login or open a web page, each registered with the presenter. If a login hits an existing
 * GetResponse account, a dialog asks the user. Accepting logs out and opens the GetResponse screen
 * for a result. onActivityResult opens main when that screen returns OK.
 */
package com.obvavo.beam.presentation.login

import android.app.Activity
import android.content.Intent

import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.login.gr.LoginGrActivity
import com.obvavo.beam.presentation.webView.WebViewActivity
import com.obvavo.beam.presentation.webView.WebViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.UserHasGetResponseAccountException
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.login.LoginMethod

import io.reactivex.Completable

class LoginPresenter(private val authRepository: AuthenticationRepository,
        private val networkStateRepository: NetworkStateRepository,
        private val fbConfigRepository: FirebaseConfigRepository,
        private val analyticsRepository: AnalyticsRepository)
    : BaseAnalyticsPresenter<LoginContract.View>(analyticsRepository, ScreenName.LOGIN),
        LoginContract.Presenter {

    /**
     * The loader is shown on subscribe and hidden only on error, since success goes straight to
     * openMain.
     */
    override fun onLoginClick(loginMethod: LoginMethod) {
        // With no network the chain errors without subscribing the login step and ends in the
        // toast branch.
        networkStateRepository.requireNetworkConnectedOrError()
                .andThen(authRepository.performLogin(view.activity, loginMethod))
                .onErrorResumeNext { if (it is UserHasGetResponseAccountException) accountFoundCompletable(it) else Completable.error(it) }
                .doOnSubscribe {
                    analyticsRepository.logAnalyticsLoginType(loginMethod)
                    view.showLoader()
                }
                .subscribe(
                    view::openMain,
                    { throwable ->
                        view.hideLoader()
                        // The GetResponse exception only arrives here after the user confirmed the
                        // dialog, because accountFoundCompletable rethrows it on true and
                        // completes on false.
                        when (throwable) {
                            is UserHasGetResponseAccountException -> {
                                analyticsRepository.logEvent(EventType.USER_WITH_GETRESPONSE_ACCOUNT_LOGIN)
                                // logout is called before the GetResponse screen opens, with the
                                // email from the exception passed under the "email" key.
                                authRepository.logout()
                                // 2893: request code of the GetResponse login screen
                                view.startActivityForResult(LoginGrActivity::class.java, 2893) {
                                    putExtra("email", throwable.email)
                                }
                            }
                            else -> {
                                view.handleErrorAndShowToast(throwable)
                            }
                        }
                    }).register(this)
    }

    /**
     * Turns the dialog answer into a Completable. true rethrows e, so the error branch opens
     * GetResponse login. false completes, so openMain runs.
     */
    private fun accountFoundCompletable(e: UserHasGetResponseAccountException) =
        view.showGetResponseAccountFoundDialog().flatMapCompletable {
            if (it) {
                Completable.error(e)
            } else Completable.complete()
        }

    /**
     * Uses the same request code as the redirect in onLoginClick, so onActivityResult handles both
     * alike.
     */
    override fun onLoginGrClick() {
        view.startActivityForResult(LoginGrActivity::class.java, 2893)
    }

    /**
     * Guest login uses the same network check, loader and error toast as onLoginClick, but has no
     * dialog path.
     */
    override fun onSkipLoginClick() {
        networkStateRepository.requireNetworkConnectedOrError()
                .andThen(authRepository.loginAnonymously())
                .doOnSubscribe {
                    analyticsRepository.logEvent(EventType.LOGIN_TRY_AS_GUEST)
                    view.showLoader()
                }
                .subscribe(
                    view::openMain,
                    { throwable ->
                        view.hideLoader()
                        view.handleErrorAndShowToast(throwable)
                    }
                ).register(this)
    }

    /**
     * Only an OK result for 2893 opens main. Any other result, including a non-OK one from that
     * screen, goes to registerLoginResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == 2893 && resultCode == Activity.RESULT_OK -> {
                view.openMain()
            }
            else -> authRepository.registerLoginResult(requestCode, resultCode, data)
        }
    }

    override fun onPrivacyPolicyClick() {
        // The privacy page opens only after the network check completes, and failures show as an
        // alert rather than a toast.
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe({
                    WebViewActivity.openWebView(view,
                            WebViewModel(fbConfigRepository.privacyPolicySocialAdsUrl, R.string.privacy_policy, ScreenName.PRIVACY_POLICY))
                }, view::handleErrorAndShowAlert).register(this)
    }

    override fun onTermsClick() {
        // Same pattern as onPrivacyPolicyClick, with the terms URL from fbConfigRepository.
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe({
                    WebViewActivity.openWebView(view,
                            WebViewModel(fbConfigRepository.termsOfServiceSocialAdsUrl, R.string.beam_terms, ScreenName.BEAM_TERMS))
                }, view::handleErrorAndShowAlert).register(this)
    }

    companion object
}
