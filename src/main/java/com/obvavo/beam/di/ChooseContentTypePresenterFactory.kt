/*
 * Builds the choose-content-type presenter for Koin. Its shared instance is a function from a
 * definition context and parameters to a presenter. Each call resolves the analytics repository
 * from the context's container and current scope and wraps it in a new ChooseContentTypePresenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypeContract
import com.obvavo.beam.presentation.chooseContentType.ChooseContentTypePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ChooseContentTypePresenterFactory
private constructor() : (DefinitionContext, DefinitionParameters) -> ChooseContentTypeContract.Presenter {

    override fun invoke(context: DefinitionContext,
                        parameters: DefinitionParameters): ChooseContentTypeContract.Presenter = createPresenter(context, parameters)

    fun createPresenter(context: DefinitionContext,
                        parameters: DefinitionParameters): ChooseContentTypeContract.Presenter {
        val qualifier: String? = null
        val parametersDefinition: (() -> DefinitionParameters)? = null
        val koin = context.koin
        val currentScope = context.currentScope
        val analyticsRepository = koin.get<AnalyticsRepository>(qualifier, currentScope, parametersDefinition)
        return ChooseContentTypePresenter(analyticsRepository)
    }

    companion object {
        /**
         * The private constructor leaves this companion value as the one instance, and it can be
         * reused for every call because the factory holds no fields.
         */
        val instance: ChooseContentTypePresenterFactory = ChooseContentTypePresenterFactory()
    }
}
