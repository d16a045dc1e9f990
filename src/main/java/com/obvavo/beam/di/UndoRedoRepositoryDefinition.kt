/*
 * Koin factory function for UndoRedoRepository that takes its three constructor dependencies from
 * the definition context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.templates.UndoRedoRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [UndoRedoRepository] module definitions
 * Encapsulated in object to create only single instance
 */
object UndoRedoRepositoryDefinition: (DefinitionContext, DefinitionParameters) -> UndoRedoRepository {
    /**
     * Koin resolves each argument by its inferred type, so no type arguments are written and an
     * unregistered type makes the call throw.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        UndoRedoRepository(
            context.get(),
            context.get(),
            context.get()
        )
}
