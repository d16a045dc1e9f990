/*
 * Builds a TextColorPagePresenter for Koin from the same seven repositories, in the same order, as
 * the background and shape color page factories. The result is typed as the concrete presenter
 * class rather than a contract interface. The object holds no state, so every invoke call yields a
 * fresh presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.textElement.textColorPage.TextColorPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object TextColorPagePresenterFactory : (DefinitionContext, DefinitionParameters) -> TextColorPagePresenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): TextColorPagePresenter {
        // The seven get calls feed the constructor positionally and must keep its parameter order.
        // Each resolves by class alone in the context's current scope, so an unregistered type
        // fails when the presenter is created.
        return TextColorPagePresenter(
            context.koin.get(ActiveAnimationRepository::class, null, context.currentScope, null),
            context.koin.get(AnimationEditorRepository::class, null, context.currentScope, null),
            context.koin.get(SubscriptionRepository::class, null, context.currentScope, null),
            context.koin.get(AuthenticationRepository::class, null, context.currentScope, null),
            context.koin.get(UserSettingsRepository::class, null, context.currentScope, null),
            context.koin.get(AnimationColorRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
    }
}
