/*
 * Creates a NetworkStateRepository from a Context that Koin resolves by the constructor's
 * parameter type. As with the other providers, the class is a function value whose single
 * companion instance serves as the Koin definition.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.NetworkStateRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class NetworkStateRepositoryProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> NetworkStateRepository {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): NetworkStateRepository {
        return NetworkStateRepository(
                context = definitionContext.get()
        )
    }

    companion object {
        val instance: NetworkStateRepositoryProvider = NetworkStateRepositoryProvider()
    }
}
