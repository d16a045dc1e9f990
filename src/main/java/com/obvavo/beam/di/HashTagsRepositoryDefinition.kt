package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.HashTagsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [HashTagsRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object HashTagsRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> HashTagsRepository {
    /**
     * Both arguments are resolved by type at call time, so each type needs its own Koin
     * definition.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        HashTagsRepository(
            context.get(),
            context.get()
        )
}
