package com.obvavo.beam.presentation.deleteAccount

import android.os.Bundle
import com.obvavo.beam.R
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey.DeleteAccountSurveyActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.login.AuthStateRepository

class DeleteAccountPresenter(
    analyticsRepository: AnalyticsRepository,
    private val authStateRepository: AuthStateRepository
) : BaseAnalyticsPresenter<DeleteAccountContract.View>(analyticsRepository, ScreenName.DELETE_ACCOUNT),
    DeleteAccountContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        view.showInfo(if (authStateRepository.isGetResponseUser()) R.string.delete_info_gr else R.string.once_you_confirm_account_deleted)
    }

    override fun onContinueClick() {
        view.startActivityAndFinish(DeleteAccountSurveyActivity::class.java)
    }
}
