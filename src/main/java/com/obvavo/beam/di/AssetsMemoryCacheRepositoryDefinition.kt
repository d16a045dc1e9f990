package com.obvavo.beam.di

import com.obvavo.beam.repositories.caches.AssetsMemoryCacheRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [AssetsMemoryCacheRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object AssetsMemoryCacheRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> AssetsMemoryCacheRepository {
    /**
     * Takes no dependencies, so it can be built before any other definition is resolved.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        AssetsMemoryCacheRepository()
}
