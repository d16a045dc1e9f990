/*
 * Defines the two sides of the legal settings screen: the presenter pushes rows and asks for the
 * licences screen, and the view reports which link was tapped.
 */
package com.obvavo.beam.presentation.accountSettings.legalSettings

import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface LegalSettingsContract {
    interface View : MvpView<Presenter> {
        fun setData(settingsItems: List<Any>)

        fun openLicences()
    }

    interface Presenter : MvpPresenter<View> {
        fun openMenu(item: AccountSettingsContract.Link)
    }
}
