/*
 * Assembles an EtsyRepository for Koin from seven container-resolved dependencies: an
 * OkHttpClient, the auth-state, local data, local settings, Firebase config and error-handler
 * repositories, and the Firebase Realtime Database instance.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import okhttp3.OkHttpClient
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object EtsyRepositoryFactory {
    /**
     * Arguments are passed by name, so their order here does not matter, but every type needs a
     * Koin definition or resolution fails when this factory runs.
     */
    fun DefinitionContext.create(it: DefinitionParameters): EtsyRepository = EtsyRepository(
        baseOkHttpClient = get<OkHttpClient>(),
        authStateRepository = get<AuthStateRepository>(),
        localDataRepository = get<LocalDataRepository>(),
        localSettingsRepository = get<LocalSettingsRepository>(),
        firebaseConfigRepository = get<FirebaseConfigRepository>(),
        errorHandlerRepository = get<ErrorHandlerRepository>(),
        database = get<FirebaseDatabase>()
    )
}
