/*
 * Pairs the welcome screen with its presenter: the presenter receives skip clicks, and the view
 * opens login.
 */
package com.obvavo.beam.presentation.welcome

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface WelcomeContract {

    interface View : MvpView<Presenter> {
        fun openLogin()
    }

    interface Presenter : MvpPresenter<View> {
        fun onSkipClick()
    }
}
