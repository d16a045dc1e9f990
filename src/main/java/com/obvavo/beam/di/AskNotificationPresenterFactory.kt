/*
 * Builds an AskNotificationPresenter from three repositories resolved through Koin, and exposes it
 * only as the contract's Presenter type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.askNotification.AskNotificationContract
import com.obvavo.beam.presentation.askNotification.AskNotificationPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object AskNotificationPresenterFactory {
    /**
     * The null qualifier picks each repository's unqualified definition, and the null parameters
     * argument passes nothing to those definitions. All lookups use context.currentScope.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): AskNotificationContract.Presenter =
        AskNotificationPresenter(
            context.koin.get(NotificationsRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null),
            context.koin.get(NetworkStateRepository::class, null, context.currentScope, null)
        )
}
