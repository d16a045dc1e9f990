package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.QueueRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [QueueRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object QueueRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> QueueRepository {
    /**
     * Resolution happens when Koin invokes this function, not when the object is loaded or
     * referenced.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        QueueRepository(
            context.get()
        )
}
