package com.obvavo.beam.di

import com.obvavo.beam.repositories.templates.MoveItemsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object MoveItemsRepositoryDefinition {
    /**
     * activeAnimationRepository and animationEditorRepository come from the container by type;
     * no runtime parameters are read.
     */
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = MoveItemsRepository(
        activeAnimationRepository = scope.get(),
        animationEditorRepository = scope.get()
    )
}
