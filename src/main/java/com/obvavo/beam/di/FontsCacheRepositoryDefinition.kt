package com.obvavo.beam.di

import com.obvavo.beam.repositories.caches.FontsCacheRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [FontsCacheRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object FontsCacheRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> FontsCacheRepository {
    /**
     * If the parameter's type has no Koin definition, resolution fails when this function is
     * invoked.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        FontsCacheRepository(
            context.get()
        )
}
