/*
 * Supplies Koin with a BeamRestApiRepository built from an OkHttpClient and the auth state
 * repository, both resolved from the definition context by type. The shared companion instance
 * serves as the definition function.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class BeamRestApiRepositoryProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> BeamRestApiRepository {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): BeamRestApiRepository {
        return BeamRestApiRepository(
                okHttpClient = definitionContext.get(),
                authStateRepository = definitionContext.get()
        )
    }

    companion object {
        val instance: BeamRestApiRepositoryProvider = BeamRestApiRepositoryProvider()
    }
}
