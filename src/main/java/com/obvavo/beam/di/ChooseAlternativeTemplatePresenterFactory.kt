/*
 * Builds a ChooseAlternativeTemplatePresenter from the local-settings and analytics repositories
 * resolved through Koin.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.chooseAlternativeTemplate.ChooseAlternativeTemplateContract
import com.obvavo.beam.presentation.chooseAlternativeTemplate.ChooseAlternativeTemplatePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ChooseAlternativeTemplatePresenterFactory {
    /**
     * Unlike the page presenter factory, this one passes local settings before analytics. The
     * order follows this presenter's own constructor rather than a shared convention.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): ChooseAlternativeTemplateContract.Presenter =
        ChooseAlternativeTemplatePresenter(
            context.koin.get(LocalSettingsRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
}
