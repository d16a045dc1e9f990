/*
 * Declares the view and presenter pair for the re-login screen: the presenter handles login
 * choices, legal links and cancelling, while the view shows the loader, info text and
 * account-found dialog.
 */
package com.obvavo.beam.presentation.reLogin

import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.login.LoginMethod

import io.reactivex.Single

interface ReLoginContract {
    interface View : MvpView<Presenter> {
        fun showGetResponseAccountFoundDialog(): Single<Boolean>
        fun showLoader()
        fun hideLoader()
        fun updateInfoText(reason: ReLoginReason)
    }

    interface Presenter : MvpPresenter<View> {
        fun onLoginClick(loginMethod: LoginMethod)
        fun onLoginGrClick()
        fun onTermsClick()
        fun onPrivacyPolicyClick()
        fun onCancelLoginClick()
    }

    companion object {
        /**
         * Extras key under which the ReLoginReason read in bind is passed.
         */
        const val RE_LOGIN_VERSION_KEY = "reLoginVersion"
    }
}
