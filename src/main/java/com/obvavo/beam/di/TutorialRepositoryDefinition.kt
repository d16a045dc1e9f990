package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.TutorialRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [TutorialRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object TutorialRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> TutorialRepository {
    /**
     * Every call builds a new repository; whether it is shared depends on how this definition is
     * registered.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        TutorialRepository(
            context.get(),
            context.get()
        )
}
