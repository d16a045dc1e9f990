/*
 * Builds a ChooseAlternativeTemplatePagePresenter by resolving seven repositories from Koin in the
 * current scope. The lookups are evaluated left to right before the constructor runs, so every
 * dependency already exists when the presenter is created.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage.ChooseAlternativeTemplatePageContract
import com.obvavo.beam.presentation.chooseAlternativeTemplate.chooseAlternativeTemplatePage.ChooseAlternativeTemplatePagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AlternativeTemplatesRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ChooseAlternativeTemplatePagePresenterFactory {
    /**
     * Subscription, beam list, alternative templates, active animation, local settings, Firebase
     * config and analytics are passed in that positional order, which must stay aligned with the
     * constructor. Null qualifier and parameters select each default definition.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): ChooseAlternativeTemplatePageContract.Presenter =
        ChooseAlternativeTemplatePagePresenter(
            context.koin.get(SubscriptionRepository::class, null, context.currentScope, null),
            context.koin.get(BeamListRepository::class, null, context.currentScope, null),
            context.koin.get(AlternativeTemplatesRepository::class, null, context.currentScope, null),
            context.koin.get(ActiveAnimationRepository::class, null, context.currentScope, null),
            context.koin.get(LocalSettingsRepository::class, null, context.currentScope, null),
            context.koin.get(FirebaseConfigRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
}
