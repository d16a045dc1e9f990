/*
 * Builds a MediaFileAdder for Koin from a container-provided context and record files repository;
 * runtime parameters are ignored.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.photos.MediaFileAdder
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object MediaFileAdderDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = MediaFileAdder(
        context = scope.get(),
        recordFilesRepository = scope.get()
    )
}
