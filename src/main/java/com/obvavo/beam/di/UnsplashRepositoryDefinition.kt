/*
 * Koin factory that builds an UnsplashRepository, resolving its localDataRepository and
 * configRepository dependencies from the definition context by their declared parameter types.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object UnsplashRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = UnsplashRepository(
        localDataRepository = ctx.get(),
        configRepository = ctx.get()
    )
}
