/*
 * Builds the ImageFilterRepository that ActiveAnimationRepositoryDefinition depends on, giving it
 * the Android Context along with the local-data and error-handling repositories.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.obvavo.beam.repositories.photos.ImageFilterRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ImageFilterRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, ImageFilterRepository> {
    /**
     * The Context is looked up by type like any other dependency, so the container must have an
     * Android Context registered before this runs.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): ImageFilterRepository =
            ImageFilterRepository(
                definitionContext.get<Context>(),
                definitionContext.get<LocalDataRepository>(),
                definitionContext.get<ErrorHandlerRepository>()
            )

    companion object {
        val instance = ImageFilterRepositoryDefinition()
    }
}
