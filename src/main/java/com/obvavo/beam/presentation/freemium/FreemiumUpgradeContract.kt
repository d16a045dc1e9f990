/*
 * Pairs the freemium upgrade view and presenter: the presenter's logout ends in the view's
 * openLogin.
 */
package com.obvavo.beam.presentation.freemium

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface FreemiumUpgradeContract {
    interface View : MvpView<Presenter> {
        fun openLogin()
    }

    interface Presenter : MvpPresenter<View> {
        fun logout()
    }
}
