/*
 * Builds the presenter for the editor's text font page. When Koin invokes the shared instance,
 * createPresenter resolves the active animation, animation editor, fonts cache and analytics
 * repositories from the context's container and current scope. It then passes them to a new
 * TextFontPagePresenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.textElement.textFontPage.TextFontPageContract
import com.obvavo.beam.presentation.editor.textElement.textFontPage.TextFontPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.caches.FontsCacheRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class TextFontPagePresenterFactory
private constructor() : (DefinitionContext, DefinitionParameters) -> TextFontPageContract.Presenter {

    override fun invoke(context: DefinitionContext,
                        parameters: DefinitionParameters): TextFontPageContract.Presenter = createPresenter(context, parameters)

    fun createPresenter(context: DefinitionContext,
                        parameters: DefinitionParameters): TextFontPageContract.Presenter {
        val qualifier: String? = null
        val parametersDefinition: (() -> DefinitionParameters)? = null
        val koin = context.koin
        val currentScope = context.currentScope
        // The null qualifier and parameter definition pick each type's unnamed definition and
        // forward no parameters. A type missing from the scope makes Koin throw before
        // construction.
        val activeAnimationRepository = koin.get<ActiveAnimationRepository>(qualifier, currentScope,
                parametersDefinition)
        val animationEditorRepository = koin.get<AnimationEditorRepository>(qualifier, currentScope,
                parametersDefinition)
        val fontsCacheRepository = koin.get<FontsCacheRepository>(qualifier, currentScope, parametersDefinition)
        val analyticsRepository = koin.get<AnalyticsRepository>(qualifier, currentScope, parametersDefinition)
        return TextFontPagePresenter(activeAnimationRepository, animationEditorRepository, fontsCacheRepository,
                analyticsRepository)
    }

    companion object {
        /**
         * This is the only instance of this stateless factory, reused for every presenter Koin
         * asks for.
         */
        val instance: TextFontPagePresenterFactory = TextFontPagePresenterFactory()
    }
}
