/*
 * Builds a BackgroundColorPagePresenter for Koin by fetching its seven repository dependencies
 * from the container and passing them to the constructor. The object is itself a function of a
 * definition context and parameters, so it can stand wherever Koin takes a definition lambda. It
 * holds no state, and each invoke call constructs a new presenter, typed as the concrete class
 * rather than a contract interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.backgroundColorPage.BackgroundColorPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BackgroundColorPagePresenterFactory : (DefinitionContext, DefinitionParameters) -> BackgroundColorPagePresenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): BackgroundColorPagePresenter {
        // Arguments are positional, so the get calls must stay in the constructor's parameter
        // order. Each lookup resolves by class alone, with no qualifier or parameters, in the
        // context's current scope.
        return BackgroundColorPagePresenter(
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
