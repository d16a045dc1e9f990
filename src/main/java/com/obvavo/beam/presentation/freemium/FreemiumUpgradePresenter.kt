/*
 * Handles logout for the freemium upgrade screen and gives its base class the analytics repository
 * and the FREEMIUM_UPGRADE screen name.
 */
package com.obvavo.beam.presentation.freemium

import android.os.Bundle
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.login.AuthenticationRepository

class FreemiumUpgradePresenter(private val authRepository: AuthenticationRepository,
                               analyticsRepository: AnalyticsRepository)
    : BaseAnalyticsPresenter<FreemiumUpgradeContract.View>(analyticsRepository, ScreenName.FREEMIUM_UPGRADE),
        FreemiumUpgradeContract.Presenter {

    /**
     * Adds nothing beyond the base bind.
     */
    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
    }

    override fun logout() {
        // The repository logs out before the view navigates, so if this call throws, openLogin is
        // never reached.
        authRepository.logout()
        view.openLogin()
    }
}
