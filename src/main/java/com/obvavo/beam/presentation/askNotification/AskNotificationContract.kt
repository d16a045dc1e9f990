/*
 * Pairs the prompt screen with its presenter: the view only shows or hides a loader, and the
 * presenter reacts to the two choices.
 */
package com.obvavo.beam.presentation.askNotification

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface AskNotificationContract {

    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()
    }

    interface Presenter : MvpPresenter<View> {
        fun onNotifyMeClick()
        fun onMaybeLaterClick()
    }
}
