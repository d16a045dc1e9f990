/*
 * Assembles the presenter that pairs integration selection with summary stats. It resolves three
 * repositories from the Koin container's current scope and returns
 * SelectIntegrationsAndSharePresenter behind the SelectIntegrationsContract.Presenter interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsAndSharePresenter
import com.obvavo.beam.presentation.share.selectIntegrations.SelectIntegrationsContract
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object SelectIntegrationsAndSharePresenterFactory {
    internal fun create(context: DefinitionContext, definitionParameters: DefinitionParameters): SelectIntegrationsContract.Presenter {
        val integrationsRepository = context.koin.get(IntegrationsRepository::class, null, context.currentScope, null)
        val summaryStatsRepository = context.koin.get(SummaryStatsRepository::class, null, context.currentScope, null)
        val analyticsRepository: AnalyticsRepository = context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)

        // The return type is the same contract as in SelectIntegrationsPresenterFactory, so either
        // presenter can stand where SelectIntegrationsContract.Presenter is expected. Arguments
        // follow the constructor's positional order.
        return SelectIntegrationsAndSharePresenter(
                integrationsRepository,
                summaryStatsRepository,
                analyticsRepository)
    }
}
