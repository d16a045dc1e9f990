/*
 * Builds a BrandColorsPresenter from the analytics and user-settings repositories, both looked up
 * in the Koin scope of the definition being resolved.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors.BrandColorsContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.brandColors.BrandColorsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BrandColorsPresenterFactory {
    /**
     * The analytics repository is passed first and user settings second, matching the
     * constructor's positional parameters.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): BrandColorsContract.Presenter =
        BrandColorsPresenter(
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null),
            context.koin.get(UserSettingsRepository::class, null, context.currentScope, null)
        )
}
