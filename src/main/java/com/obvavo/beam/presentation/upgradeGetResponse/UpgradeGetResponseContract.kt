/*
 * Pairs this screen's view and presenter: the presenter exposes cancel, and the view exposes
 * dismiss so it can be closed.
 */
package com.obvavo.beam.presentation.upgradeGetResponse

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface UpgradeGetResponseContract {

    interface View : MvpView<Presenter> {
        fun dismiss()
    }

    interface Presenter : MvpPresenter<View> {
        fun cancel()
    }
}
