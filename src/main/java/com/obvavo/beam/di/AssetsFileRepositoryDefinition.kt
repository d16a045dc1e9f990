package com.obvavo.beam.di

import com.obvavo.beam.repositories.caches.AssetsFileRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [AssetsFileRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object AssetsFileRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> AssetsFileRepository {
    /**
     * Built with no arguments; a fresh AssetsFileRepository is returned on every call of this
     * function.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        AssetsFileRepository()
}
