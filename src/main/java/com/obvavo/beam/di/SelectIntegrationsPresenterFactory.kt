/*
 * Creates SelectIntegrationsPresenter from an integrations repository and an analytics repository,
 * both resolved unqualified from the definition context's current scope, and hands it back as
 * SelectIntegrationsContract.Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsContract
import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object SelectIntegrationsPresenterFactory {
    internal fun create(context: DefinitionContext, definitionParameters: DefinitionParameters): SelectIntegrationsContract.Presenter {
        val integrationsRepository = context.koin.get(IntegrationsRepository::class, null, context.currentScope, null)
        val analyticsRepository: AnalyticsRepository = context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)

        // Unlike the share variant, this presenter gets no summary stats repository, though both
        // factories return one contract type.
        return SelectIntegrationsPresenter(
                integrationsRepository,
                analyticsRepository)
    }
}
