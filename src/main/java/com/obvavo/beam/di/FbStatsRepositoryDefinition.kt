package com.obvavo.beam.di

import com.obvavo.beam.repositories.stats.FbStatsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [FbStatsRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object FbStatsRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> FbStatsRepository {
    /**
     * The one argument is fetched from the current Koin context by its constructor parameter type.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        FbStatsRepository(
            context.get()
        )
}
