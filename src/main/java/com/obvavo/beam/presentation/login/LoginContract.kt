/*
 * Declares the login screen's pair: the presenter handles button clicks; the view does navigation,
 * loader display and a yes/no dialog.
 */
package com.obvavo.beam.presentation.login

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView
import com.obvavo.beam.repositories.login.LoginMethod

import io.reactivex.Single

interface LoginContract {

    interface Presenter : MvpPresenter<View> {

        fun onLoginClick(loginMethod: LoginMethod)

        fun onLoginGrClick()

        fun onSkipLoginClick()

        fun onPrivacyPolicyClick()

        fun onTermsClick()
    }

    interface View : MvpView<LoginContract.Presenter> {

        fun openMain()

        fun showLoader()

        fun hideLoader()

        /**
         * The presenter treats true as switching to GetResponse login and false as finishing the
         * current login.
         */
        fun showGetResponseAccountFoundDialog(): Single<Boolean>
    }
}
