/*
 * Defines the two sides of the account-deletion survey screen. The presenter holds the chosen
 * reason and the comment text and receives the delete, confirm, re-login and cancel events. The
 * view only opens dialogs, moves to login or closes.
 */
package com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.local.DeleteAccountQuestion
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface DeleteAccountSurveyContract {

    interface Presenter : MvpPresenter<View>, DisposableRegistrants {
        var additionalComment: String
        var selectedDeleteReason: DeleteAccountQuestion?
        fun onDeleteAccountCLick()
        fun onDeleteAccountConfirmed()
        fun onLoginConfirmed()
        fun cancel()
    }

    interface View : MvpView<Presenter> {
        fun openDeleteDialog(isPremium: Boolean, isGrUser: Boolean)
        fun openLogin()
        fun dismiss()
        fun openLoginDialog(providerId: String)
    }
}
