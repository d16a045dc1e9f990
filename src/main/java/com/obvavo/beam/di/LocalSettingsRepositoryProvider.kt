/*
 * Builds a LocalSettingsRepository on top of the shared-preferences repository resolved from Koin
 * by type. Koin must therefore hold a definition for that dependency whenever this definition is
 * resolved.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.data.LocalSettingsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class LocalSettingsRepositoryProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> LocalSettingsRepository {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): LocalSettingsRepository {
        return LocalSettingsRepository(
                sharedPreferencesRepository = definitionContext.get()
        )
    }

    companion object {
        val instance: LocalSettingsRepositoryProvider = LocalSettingsRepositoryProvider()
    }
}
