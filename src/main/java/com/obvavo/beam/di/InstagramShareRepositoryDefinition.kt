/*
 * Creates an InstagramShareRepository whose only collaborator is the RecordFilesRepository
 * produced by RecordFilesRepositoryDefinition.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.share.InstagramShareRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class InstagramShareRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, InstagramShareRepository> {
    /**
     * Resolving RecordFilesRepository here may in turn invoke its own definition, which needs an
     * Android Context from the container.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): InstagramShareRepository =
            InstagramShareRepository(definitionContext.get<RecordFilesRepository>())

    companion object {
        val instance = InstagramShareRepositoryDefinition()
    }
}
