/*
 * Pairs the login screen's presenter and view: the view forwards credentials and footer link taps
 * to the presenter, which drives the loader, error message, email lock, success and upgrade
 * outcomes back through the view.
 */
package com.obvavo.beam.presentation.login.gr

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface LoginGrContract {

    interface Presenter : MvpPresenter<LoginGrContract.View> {
        fun login(login: String, password: String)
        fun onTermsClick()
        fun onPrivacyPolicyClick()
    }

    interface View : MvpView<LoginGrContract.Presenter> {
        fun showWrongCredentials(show: Boolean)
        fun lockEmail(email: String)
        fun finishSuccessfuly()
        fun showUpgrade()
        fun showLoader()
        fun hideLoader()
    }
}
