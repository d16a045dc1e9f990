/*
 * Creates a UserSettingsRepository for Koin by looking up its four dependencies in the definition
 * context, and the object itself holds no state.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.UserSettingsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [UserSettingsRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object UserSettingsRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> UserSettingsRepository {
    /**
     * Parameters passed when injecting are unused, and every argument comes from the container.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        UserSettingsRepository(
            context.get(),
            context.get(),
            context.get(),
            context.get()
        )
}
