/*
 * Passes the analytics repository and the welcome screen name to its analytics base, and answers a
 * skip click by telling the attached view to open login.
 */
package com.obvavo.beam.presentation.welcome

import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName

class WelcomePresenter(analyticsRepository: AnalyticsRepository) :
    BaseAnalyticsPresenter<WelcomeContract.View>(analyticsRepository, ScreenName.WELCOME_SCREEN),
    WelcomeContract.Presenter {

    override fun onSkipClick() {
        view.openLogin()
    }

}
