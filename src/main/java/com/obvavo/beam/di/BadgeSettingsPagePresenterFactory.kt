/*
 * Creates the badge settings page presenter used under account brand settings, pulling six
 * repositories out of the Koin definition context each time it is invoked.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.badgeSettingsPage.BadgeSettingsPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BadgeSettingsPagePresenterFactory : (DefinitionContext, DefinitionParameters) -> BadgeSettingsPagePresenter {
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) = context.run {
        // Each get resolves its type only when this runs, so a type with no registered definition
        // makes Koin throw at that point rather than failing at compile time.
        BadgeSettingsPagePresenter(
            get<UserSettingsRepository>(),
            get<SubscriptionRepository>(),
            get<BadgesRepository>(),
            get<AuthStateRepository>(),
            get<NetworkStateRepository>(),
            get<AnalyticsRepository>(),
        )
    }
}
