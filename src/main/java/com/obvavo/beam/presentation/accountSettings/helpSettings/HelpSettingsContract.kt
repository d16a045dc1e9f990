/*
 * Ties the help screen's view and presenter together: the presenter supplies the list and reacts
 * to a tapped link, while the view shows the items or composes an email.
 */
package com.obvavo.beam.presentation.accountSettings.helpSettings

import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface HelpSettingsContract {

    interface View : MvpView<Presenter> {
        /**
         * Takes List<Any> so the view's adapter can pick a layout for each item. The presenter
         * sends Link items.
         */
        fun setData(settingsItems: List<Any>)
        fun sendEmail(contactUsEmail: String, contactUsSubject: String, contactUsMessage: String)
    }

    interface Presenter : MvpPresenter<View> {
        fun openMenu(item: AccountSettingsContract.Link)
    }
}
