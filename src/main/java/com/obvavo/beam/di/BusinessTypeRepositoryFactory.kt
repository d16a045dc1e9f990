/*
 * Supplies Koin with a BusinessTypeRepository, wired to the user-settings and auth-state
 * repositories resolved from the same container.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object BusinessTypeRepositoryFactory {
    /**
     * Each get call resolves its dependency when this definition runs, so both repositories need
     * Koin definitions of their own or resolution fails.
     */
    fun DefinitionContext.create(it: DefinitionParameters): BusinessTypeRepository = BusinessTypeRepository(
        userSettingsRepository = get<UserSettingsRepository>(),
        authStateRepository = get<AuthStateRepository>()
    )
}
