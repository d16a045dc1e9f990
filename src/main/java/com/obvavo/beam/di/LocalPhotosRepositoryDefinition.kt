/*
 * Defines how the container builds a LocalPhotosRepository from only the Android Context.
 * AnimationEditorRepositoryDefinition depends on this type.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class LocalPhotosRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, LocalPhotosRepository> {
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): LocalPhotosRepository =
            LocalPhotosRepository(definitionContext.get<Context>())

    companion object {
        // Registration code can refer to this shared object instead of creating a new definition.
        val instance = LocalPhotosRepositoryDefinition()
    }
}
