/*
 * Builds a RateAppRepository for Koin from four container-resolved collaborators:
 * fbConfigRepository plus local settings, user settings and auth state repositories; parameters
 * are unused.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.RateAppRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object RateAppRepositoryDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = RateAppRepository(
        fbConfigRepository = scope.get(),
        localSettingsRepository = scope.get(),
        userSettingsRepository = scope.get(),
        authStateRepository = scope.get()
    )
}
