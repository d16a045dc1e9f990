/*
 * Creates a GrRestApiRepository for Koin from the container's OkHttpClient and
 * BeamRestApiRepository.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.grrestapi.GrRestApiRepository
import okhttp3.OkHttpClient
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object GrRestApiRepositoryFactory {
    /**
     * GrMultimediaRepositoryFactory depends on this repository, so a resolution failure here also
     * breaks that definition.
     */
    fun DefinitionContext.create(it: DefinitionParameters): GrRestApiRepository = GrRestApiRepository(
        okHttpClient = get<OkHttpClient>(),
        beamRestApiRepository = get<BeamRestApiRepository>()
    )
}
