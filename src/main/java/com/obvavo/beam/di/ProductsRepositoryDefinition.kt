/*
 * Koin factory that builds a ProductsRepository, with the firebaseConfigRepository it needs
 * resolved from the definition context by its declared type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.templates.ProductsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ProductsRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = ProductsRepository(
        firebaseConfigRepository = ctx.get()
    )
}
