/*
 * Builds a SocialIntegrationsErrorsRepository for Koin from its one dependency, which is looked up
 * in the container whenever the definition runs.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.integrations.SocialIntegrationsErrorsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [SocialIntegrationsErrorsRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object SocialIntegrationsErrorsRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> SocialIntegrationsErrorsRepository {
    /**
     * The type that context.get() fetches comes from the constructor parameter, and no runtime
     * parameters are read.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        SocialIntegrationsErrorsRepository(
            context.get()
        )
}
