/*
 * Builds a RecordFilesRepository from the Android Context. InstagramShareRepositoryDefinition
 * resolves this type, so it must be registered before that repository can be constructed.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.RecordFilesRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class RecordFilesRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, RecordFilesRepository> {
    /**
     * Each call constructs a new repository.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): RecordFilesRepository =
            RecordFilesRepository(definitionContext.get<Context>())

    companion object {
        val instance = RecordFilesRepositoryDefinition()
    }
}
