/*
 * Koin factory that builds an FbPagesRepository, pulling its integrations repository and callback
 * manager from the definition context by their declared types.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.integrations.FbPagesRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FbPagesRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = FbPagesRepository(
        integrationsRepository = ctx.get(),
        callbackManager = ctx.get()
    )
}
