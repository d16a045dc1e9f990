/*
 * Builds an IntegrationsRepository for Koin from the Firebase Realtime Database, the auth-state
 * repository and the Firebase config repository.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object IntegrationsRepositoryFactory {
    /**
     * Koin resolves each argument every time this definition runs; whether the same instances come
     * back depends on how those types are themselves defined.
     */
    fun DefinitionContext.create(it: DefinitionParameters): IntegrationsRepository = IntegrationsRepository(
        database = get<FirebaseDatabase>(),
        authStateRepository = get<AuthStateRepository>(),
        firebaseConfigRepository = get<FirebaseConfigRepository>()
    )
}
