/*
 * Builds a ShapeColorPagePresenter for Koin from the same seven repositories, in the same order,
 * as the background and text color page factories. Its declared result is the concrete presenter
 * class rather than a contract interface, so callers receive that class itself. It keeps no state,
 * and each invoke call creates a new presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.shapeElement.shapeColorPage.ShapeColorPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ShapeColorPagePresenterFactory : (DefinitionContext, DefinitionParameters) -> ShapeColorPagePresenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): ShapeColorPagePresenter {
        // Arguments are positional, so this order must match ShapeColorPagePresenter's
        // constructor. Each lookup runs in the current scope with no qualifier or parameters, and
        // an unregistered type fails at this point.
        return ShapeColorPagePresenter(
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
