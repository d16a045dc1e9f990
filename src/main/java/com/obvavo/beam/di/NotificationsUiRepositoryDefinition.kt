/*
 * Gives Koin a factory function that builds a NotificationsUiRepository, pulling all nine of its
 * constructor dependencies from the same definition context each time Koin calls it.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [NotificationsUiRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object NotificationsUiRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> NotificationsUiRepository {
    /**
     * Each context.get() takes its requested type from the matching constructor parameter, so the
     * calls just follow the constructor's order, and the definition parameters are ignored.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        NotificationsUiRepository(
            context.get(),
            context.get(),
            context.get(),
            context.get(),
            context.get(),
            context.get(),
            context.get(),
            context.get(),
            context.get()
        )
}
