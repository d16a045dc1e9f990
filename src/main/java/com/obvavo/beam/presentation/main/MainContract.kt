/*
 * Sets out the main screen's MVP contract. The view reports the selected tab and shows fragments,
 * pages and dialogs. The presenter handles tab clicks, the create button and the answers to those
 * dialogs.
 */
package com.obvavo.beam.presentation.main

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface MainContract {

    interface View : MvpView<Presenter> {

        /**
         * Gives a menu item resource id, the same kind of value that selectPage takes.
         */
        @get:IdRes
        val selectedTabId: Int

        fun showDisconnectedIntegrationDialog(integrationsNameRes: List<Int>)
        fun openInContainer(fragment: Fragment)
        fun selectPage(@IdRes itemId: Int)
        fun askForUnfinishedBeam()
    }

    interface Presenter : MvpPresenter<View> {
        fun dashboardClick()
        fun myBeamsClick()
        fun newBeamClick()
        fun settingsClick()
        fun createClick()
        fun openSocialMediaIntegrations()
        fun openUnfinishedWork()
        fun ignoreUnfinishedWork()
    }
}
