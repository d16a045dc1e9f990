/*
 * Provides a GrMultimediaRepository to Koin, combining the record-files repository, the
 * GrRestApiRepository and the active-animation repository from the container.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.grmultimedia.GrMultimediaRepository
import com.obvavo.beam.repositories.grrestapi.GrRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object GrMultimediaRepositoryFactory {
    /**
     * GrRestApiRepository itself needs an OkHttpClient and a BeamRestApiRepository (see
     * GrRestApiRepositoryFactory), so those must also resolve for this definition to succeed.
     */
    fun DefinitionContext.create(it: DefinitionParameters): GrMultimediaRepository = GrMultimediaRepository(
        recordFilesRepository = get<RecordFilesRepository>(),
        grRestApiRepository = get<GrRestApiRepository>(),
        activeAnimationRepository = get<ActiveAnimationRepository>()
    )
}
