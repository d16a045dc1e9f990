/*
 * Builds the presenter for the text font variant page. The shared instance acts as a Koin
 * definition function. Each call resolves the active animation, animation editor and analytics
 * repositories from the context's container and current scope, then creates a
 * TextFontVariantPagePresenter from them.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment.TextFontVariantPageContract
import com.obvavo.beam.presentation.editor.textElement.textFontVariantPageFragment.TextFontVariantPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class TextFontVariantPagePresenterFactory
private constructor() : (DefinitionContext, DefinitionParameters) -> TextFontVariantPageContract.Presenter {

    override fun invoke(context: DefinitionContext,
                        parameters: DefinitionParameters): TextFontVariantPageContract.Presenter = createPresenter(context, parameters)

    fun createPresenter(context: DefinitionContext,
                        parameters: DefinitionParameters): TextFontVariantPageContract.Presenter {
        val qualifier: String? = null
        val parametersDefinition: (() -> DefinitionParameters)? = null
        // The container and scope come from the context Koin passes in, so the repositories
        // resolve against whatever scope the definition is being created in.
        val koin = context.koin
        val currentScope = context.currentScope
        val activeAnimationRepository = koin.get<ActiveAnimationRepository>(qualifier, currentScope,
                parametersDefinition)
        val animationEditorRepository = koin.get<AnimationEditorRepository>(qualifier, currentScope,
                parametersDefinition)
        val analyticsRepository = koin.get<AnalyticsRepository>(qualifier, currentScope, parametersDefinition)
        // The constructor arguments are positional, so keep them in the presenter's parameter
        // order when adding or removing a dependency.
        return TextFontVariantPagePresenter(activeAnimationRepository, animationEditorRepository, analyticsRepository)
    }

    companion object {
        val instance: TextFontVariantPagePresenterFactory = TextFontVariantPagePresenterFactory()
    }
}
