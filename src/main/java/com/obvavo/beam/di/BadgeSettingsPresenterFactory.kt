/*
 * Builds a BadgeSettingsPresenter whose only dependency is the analytics repository, resolved from
 * Koin.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.BadgeSettingsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.badgeSettings.BadgeSettingsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BadgeSettingsPresenterFactory {
    /**
     * Callers get only the BadgeSettingsContract.Presenter surface, not the concrete class. A new
     * presenter is built on every call.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): BadgeSettingsContract.Presenter =
        BadgeSettingsPresenter(
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
}
