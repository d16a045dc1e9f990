/*
 * Defines the launch-routing MVP pair: the view toggles a loader and leaves the screen, while the
 * presenter reacts to provider checks and config fetches.
 */
package com.obvavo.beam.presentation.route

import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface RouteContract {
    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()
        fun finish()
        fun startLaunchIntentAndFinish()
    }

    interface Presenter : MvpPresenter<View> {
        fun onProviderInstallerNotAvailable()
        fun fetchConfigAndStartApp()
        fun doAfterPlayServicesCheck()
    }
}
