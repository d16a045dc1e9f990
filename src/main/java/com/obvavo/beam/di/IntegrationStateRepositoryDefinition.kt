/*
 * Produces the IntegrationStateRepository from six dependencies: stored integration records, the
 * Facebook, Twitter and Instagram integration repositories, authentication state and error
 * handling. All of them are resolved from the definition context when the container asks for an
 * instance.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.FbIntegrationRepository
import com.obvavo.beam.repositories.integrations.InstagramRepository
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class IntegrationStateRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, IntegrationStateRepository> {
    /**
     * The gets run in the written order, so if an earlier type cannot be resolved, the later ones
     * are never looked up.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): IntegrationStateRepository =
            IntegrationStateRepository(
                definitionContext.get<IntegrationsRepository>(),
                definitionContext.get<FbIntegrationRepository>(),
                definitionContext.get<TwitterRepository>(),
                definitionContext.get<InstagramRepository>(),
                definitionContext.get<AuthStateRepository>(),
                definitionContext.get<ErrorHandlerRepository>()
            )

    companion object {
        val instance = IntegrationStateRepositoryDefinition()
    }
}
