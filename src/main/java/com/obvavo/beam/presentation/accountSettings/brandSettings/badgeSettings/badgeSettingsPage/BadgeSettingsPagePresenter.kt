/*
 * Drives the badge page when it is used to pick the user's default badge. The base badge-page
 * logic and repositories are reused, with three hooks overridden. bind keeps currentBadgeUrl in
 * step with the stored default and refreshes the list on each change. A selection is written back
 * to user settings, and the marker then moves through that same stream.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.badgeSettingsPage

import android.os.Bundle
import com.obvavo.beam.extensions.register
import com.obvavo.beam.models.database.Badge
import com.obvavo.beam.presentation.editor.baseBadge.BaseBadgePagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository

class BadgeSettingsPagePresenter(
        private val userSettingsRepository: UserSettingsRepository,
        subscriptionRepository: SubscriptionRepository,
        badgesRepository: BadgesRepository,
        authStateRepository: AuthStateRepository,
        networkStateRepository: NetworkStateRepository,
        private val analyticsRepository: AnalyticsRepository
) : BaseBadgePagePresenter(subscriptionRepository, badgesRepository, authStateRepository, networkStateRepository, analyticsRepository) {

    /**
     * Stays an empty string until observeDefaultBadge emits for the first time.
     */
    override var currentBadgeUrl: String = ""

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        // The subscription is set up before the base bind runs, and each emission triggers a full
        // list refresh.
        userSettingsRepository.observeDefaultBadge()
                .subscribe(
                        {
                            currentBadgeUrl = it
                            view.notifyDataSetChange()
                        },
                        view::handleErrorAndShowToast)
                .register(this)

        super.bind(extras, savedInstanceState)
    }

    /**
     * currentBadgeUrl is not set here and changes only when the observed default emits.
     */
    override fun onBadgeSelected(badge: Badge) {
        userSettingsRepository.updateDefaultBadge(badge.downloadUrl)
    }

    /**
     * Logs the same event type whichever badge is chosen.
     */
    override fun logSelectBadgeEvent(badge: Badge) = analyticsRepository.logEvent(EventType.MY_DEFAULT_BADGE)
}
