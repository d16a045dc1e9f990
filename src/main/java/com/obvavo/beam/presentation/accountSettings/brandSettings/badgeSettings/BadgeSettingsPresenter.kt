/*
 * Presents the badge settings activity, holding no logic beyond its analytics base class. It
 * passes BADGE_SETTINGS as the screen name to that base class along with the repository. Its bind
 * override only forwards to the base implementation.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings

import android.os.Bundle
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ScreenName

class BadgeSettingsPresenter(
        analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<BadgeSettingsContract.View>(analyticsRepository, ScreenName.BADGE_SETTINGS), BadgeSettingsContract.Presenter {

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
    }
}
