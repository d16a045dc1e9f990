package com.obvavo.beam.presentation.deleteAccount

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface DeleteAccountContract {
    interface View : MvpView<Presenter> {
        fun showInfo(messageRes: Int)
    }

    interface Presenter : MvpPresenter<View> {
        fun onContinueClick()
    }
}
