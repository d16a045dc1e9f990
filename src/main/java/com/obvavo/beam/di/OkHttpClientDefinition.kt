package com.obvavo.beam.di

import okhttp3.OkHttpClient
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * [OkHttpClient] module definitions
 * Encapsulated in object to create only single instance
 */
object OkHttpClientDefinition: (DefinitionContext, DefinitionParameters) -> OkHttpClient {
    /**
     * Built by BeamModule.createOkHttpClient() on every invoke, without resolving anything from
     * the Koin context.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) =
        BeamModule.createOkHttpClient()
}
