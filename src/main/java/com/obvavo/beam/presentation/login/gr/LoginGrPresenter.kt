/*
 * Presents the GetResponse login screen and reacts to what the user does on it. When the screen is
 * bound, it may lock the email field using values from the extras. A login runs a network check
 * first, then the login request, and turns specific HTTP error codes into specific view reactions.
 * The privacy and terms handlers check the network and then open a web view. Every subscription is
 * passed to register with this presenter, and every handler uses the view.
 */
package com.obvavo.beam.presentation.login.gr

import android.os.Bundle

import com.obvavo.beam.R
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.webView.WebViewActivity
import com.obvavo.beam.presentation.webView.WebViewModel
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.LogInByGrEmailAlreadyExists
import com.obvavo.beam.repositories.LogInByGrSubUser
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.login.LoginMethod

import io.reactivex.functions.Action

import retrofit2.HttpException

import java.net.HttpURLConnection

class LoginGrPresenter(
        private val networkStateRepository: NetworkStateRepository,
        private val authenticationRepository: AuthenticationRepository,
        private val authStateRepository: AuthStateRepository,
        private val fbConfigRepository: FirebaseConfigRepository,
        private val analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<LoginGrContract.View>(analyticsRepository, ScreenName.LOGIN_GETRESPONSE), LoginGrContract.Presenter {

    companion object {
        const val KEY_IS_REAUTHENTICATE = "reauthenticate"
        const val KEY_WITH_EMAIL = "email"
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // If both the reauthenticate flag and an email extra are present, lockEmail is called
        // twice, and the email extra wins because it is applied second.
        if(extras?.getBoolean(KEY_IS_REAUTHENTICATE) == true) {
            view.lockEmail(authStateRepository.userEmail)
        }
        if(extras != null) {
            extras.getString(KEY_WITH_EMAIL)?.let { view.lockEmail(it) }
        }
    }

    override fun login(login: String, password: String) {
        // Because of andThen, the login request is only subscribed after the network check
        // completes, and a failed check goes straight to the error handler below.
        networkStateRepository.requireNetworkConnectedOrError()
                .andThen(authenticationRepository.performLoginByGr(login, password))
                .doOnSubscribe {
                    analyticsRepository.logAnalyticsLoginType(LoginMethod.GETRESPONSE)
                    view.showLoader()
                }
                .subscribe(view::finishSuccessfuly, { t ->
                    when {
                        // A 401 response is treated as wrong credentials and is both logged as an
                        // event and shown on the form.
                        t is HttpException && t.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                            analyticsRepository.logEvent(EventType.GR_WRONG_CREDENTIALS)
                            view.showWrongCredentials(true)
                        }
                        // A 406 response maps to an alert for an email that already exists.
                        t is HttpException && t.code() == HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                            view.handleErrorAndShowAlert(LogInByGrEmailAlreadyExists())
                        }
                        // A 409 response maps to an alert for a sub-user account.
                        t is HttpException && t.code() == HttpURLConnection.HTTP_CONFLICT -> {
                            view.handleErrorAndShowAlert(LogInByGrSubUser())
                        }
                        // For a 403 response, the loader is hidden before the upgrade prompt is
                        // shown; hideLoader runs again below.
                        t is HttpException && t.code() == HttpURLConnection.HTTP_FORBIDDEN -> {
                            view.hideLoader()
                            view.showUpgrade()
                        }
                        else -> view.handleErrorAndShowToast(t)
                    }
                    // This runs after every error branch, so the loader is cleared whatever the
                    // error was.
                    view.hideLoader()
                }).register(this)
    }

    override fun onPrivacyPolicyClick() {
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe(Action {
                    WebViewActivity.openWebView(
                            view,
                            WebViewModel(
                                    fbConfigRepository.privacyPolicySocialAdsUrl,
                                    R.string.privacy_policy,
                                    ScreenName.PRIVACY_POLICY
                            )
                    )
                }, view::handleErrorAndShowAlert).register(this)
    }

    override fun onTermsClick() {
        networkStateRepository.requireNetworkConnectedOrError()
                .subscribe(Action {
                    WebViewActivity.openWebView(
                            view,
                            WebViewModel(fbConfigRepository.termsOfServiceSocialAdsUrl,
                                    R.string.beam_terms,
                                    ScreenName.BEAM_TERMS)
                    )
                }, view::handleErrorAndShowAlert).register(this)
    }
}
