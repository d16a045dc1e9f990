/*
 * Creates the notification settings presenter from three repositories, analytics, network state
 * and notifications, each obtained through Koin. One lambda with Koin's definition signature does
 * the lookups and returns the presenter as its contract interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.notificationSettings.NotificationSettingsContract
import com.obvavo.beam.presentation.notificationSettings.NotificationSettingsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object NotificationSettingsPresenterFactory {
    /**
     * Every lookup uses a null qualifier and the current scope, so only the default binding of
     * each type is considered; the arguments are passed by position.
     */
    val method: (DefinitionContext, DefinitionParameters) -> NotificationSettingsContract.Presenter = { scope: DefinitionContext,
                                                           parameters: DefinitionParameters ->

        NotificationSettingsPresenter(
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null),
                scope.koin.get<NetworkStateRepository>(NetworkStateRepository::class, null, scope.currentScope, null),
                scope.koin.get<NotificationsRepository>(NotificationsRepository::class, null, scope.currentScope, null))
    }
}
