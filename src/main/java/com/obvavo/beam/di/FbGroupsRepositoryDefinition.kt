/*
 * Koin factory that builds an FbGroupsRepository, resolving an Android Context, the integrations
 * repository, callback manager and config repository from the definition context when invoked.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FbGroupsRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = FbGroupsRepository(
        ctx.get<Context>(),
        integrationsRepository = ctx.get(),
        callbackManager = ctx.get(),
        configRepository = ctx.get()
    )
}
