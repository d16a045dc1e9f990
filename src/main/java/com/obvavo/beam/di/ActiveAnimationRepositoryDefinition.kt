/*
 * Builds an ActiveAnimationRepository for the Koin container by resolving its three collaborators
 * from the definition context. The ImageFilterRepository it pulls in is produced by
 * ImageFilterRepositoryDefinition, so resolving this type can run that definition first.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.photos.ImageFilterRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ActiveAnimationRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, ActiveAnimationRepository> {
    /**
     * Arguments are passed by position, so their order must match the constructor's parameter
     * order.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): ActiveAnimationRepository = ActiveAnimationRepository(
            definitionContext.get<UndoRedoRepository>(),
            definitionContext.get<LocalSettingsRepository>(),
            definitionContext.get<ImageFilterRepository>()
    )

    companion object {
        val instance = ActiveAnimationRepositoryDefinition()
    }
}
