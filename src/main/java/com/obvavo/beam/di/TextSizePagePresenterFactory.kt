/*
 * Creates the text size page presenter for Koin from only the active animation, animation editor
 * and analytics repositories. It returns the presenter typed as TextSizePageContract.Presenter,
 * and each invoke call builds a new one.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.textElement.textSizePage.TextSizePageContract
import com.obvavo.beam.presentation.editor.textElement.textSizePage.TextSizePagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object TextSizePagePresenterFactory : (DefinitionContext, DefinitionParameters) -> TextSizePageContract.Presenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): TextSizePageContract.Presenter {
        // Each repository is fetched by class from the context's current scope. The three
        // arguments are positional and must keep the constructor's order.
        return TextSizePagePresenter(
            context.koin.get(ActiveAnimationRepository::class, null, context.currentScope, null),
            context.koin.get(AnimationEditorRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
    }
}
