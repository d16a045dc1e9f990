/*
 * Tells the container how to assemble a SummaryStatsRepository from stored integration records
 * plus the Facebook and Twitter statistics repositories.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.stats.FbStatsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import com.obvavo.beam.repositories.stats.TwitterStatsRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class SummaryStatsRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, SummaryStatsRepository> {
    /**
     * The three dependencies are fetched by type in constructor order; if any type has no
     * registration, resolution fails and no repository is built.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): SummaryStatsRepository = SummaryStatsRepository(
            definitionContext.get<IntegrationsRepository>(),
            definitionContext.get<FbStatsRepository>(),
            definitionContext.get<TwitterStatsRepository>()
    )

    companion object {
        val instance = SummaryStatsRepositoryDefinition()
    }
}
