/*
 * Koin factory that builds an InstagramRepository, whose single dependency, the integrations
 * repository, is resolved from the definition context by type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.integrations.InstagramRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object InstagramRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = InstagramRepository(
        integrationsRepository = ctx.get()
    )
}
