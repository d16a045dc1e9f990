package com.obvavo.beam.di

import com.obvavo.beam.repositories.ShareDescriptionRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [ShareDescriptionRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object ShareDescriptionRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> ShareDescriptionRepository {
    /**
     * Needs nothing from the Koin context; a new instance is made each time this is invoked.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        ShareDescriptionRepository()
}
