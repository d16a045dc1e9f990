/*
 * Drives the delete-account survey dialog: a delete click checks premium status and opens the
 * confirmation dialog, a confirmation removes the user and logs the chosen reason, and a
 * recent-login failure sends the user through re-authentication. The view fills in the selected
 * reason and the comment through the two mutable properties before confirming, and each Rx
 * subscription made here is passed to register(this).
 */
package com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey

import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.local.DeleteAccountQuestion
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException

class DeleteAccountSurveyPresenter(
    private val authStateRepository: AuthStateRepository,
    private val authenticationRepository: AuthenticationRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<DeleteAccountSurveyContract.View>(
    analyticsRepository,
    ScreenName.DELETE_ACCOUNT_SURVEY), DeleteAccountSurveyContract.Presenter {

    /**
     * Nullable, so if it is null and the OTHER-with-comment rule does not apply, the logged
     * message is null too.
     */
    override var selectedDeleteReason: DeleteAccountQuestion? = DeleteAccountQuestion.REASON_NOT_PROVIDED

    override var additionalComment: String = ""

    /**
     * The premium flag emitted by isPremiumUser becomes the dialog's first argument, next to the
     * isGetResponseUser flag.
     */
    override fun onDeleteAccountCLick() {
        subscriptionRepository.isPremiumUser()
            .subscribe(
                { open -> view.openDeleteDialog(open, authStateRepository.isGetResponseUser()) },
                view::handleErrorAndShowAlert).register(this)
    }

    override fun onDeleteAccountConfirmed() {
        authenticationRepository.removeUser().subscribe({
            //logs the user's own comment when OTHER was chosen with a non-blank comment, otherwise the reason's analytics value
            val logMessage = if (selectedDeleteReason==DeleteAccountQuestion.OTHER && additionalComment.isNotBlank()){
                additionalComment
            }else selectedDeleteReason?.analyticsValue


            analyticsRepository.logDeleteAccountEvent(logMessage)
            // Navigation to login happens only after the removal succeeds and the delete event has
            // been logged.
            view.openLogin()
        }) { error: Throwable ->
            if (error is FirebaseAuthRecentLoginRequiredException) {
                // Relies on authStateRepository.user being non-null at this point, since the !!
                // throws otherwise.
                view.openLoginDialog(authStateRepository.user!!.providerId)
            } else {
                view.handleErrorAndShowAlert(error)
            }
        }.register(this)
    }

    override fun onLoginConfirmed() {
        // The success callback is empty, so after re-authenticating the user must confirm deletion
        // again for removeUser to run.
        authenticationRepository.performReauthenticate(view.activity)
            .subscribe({}, view::handleErrorAndShowAlert).register(this)

    }

    override fun cancel() {
        view.dismiss()
    }
}
