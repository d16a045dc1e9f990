/*
 * Creates a TwitterStatsRepository for Koin whose only dependency is the TwitterRepository
 * resolved from the container.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.stats.TwitterStatsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object TwitterStatsRepositoryFactory {
    /**
     * If TwitterRepository has no Koin definition, resolution fails when this factory runs.
     */
    fun DefinitionContext.create(it: DefinitionParameters): TwitterStatsRepository = TwitterStatsRepository(
        twitterRepository = get<TwitterRepository>()
    )
}
