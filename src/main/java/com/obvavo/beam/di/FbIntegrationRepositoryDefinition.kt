/*
 * Koin factory that builds an FbIntegrationRepository from an Android Context, the integrations
 * repository and a callback manager, each looked up in the definition context when invoked.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.integrations.FbIntegrationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FbIntegrationRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = FbIntegrationRepository(
        ctx.get<Context>(),
        integrationsRepository = ctx.get(),
        callbackManager = ctx.get()
    )
}
