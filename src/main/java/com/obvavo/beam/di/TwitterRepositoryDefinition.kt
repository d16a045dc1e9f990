/*
 * Koin factory that builds a TwitterRepository, resolving its okHttpClient and
 * integrationsRepository dependencies from the definition context by type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.integrations.TwitterRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object TwitterRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = TwitterRepository(
        okHttpClient = ctx.get(),
        integrationsRepository = ctx.get()
    )
}
