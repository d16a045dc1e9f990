/*
 * Builds SubscriptionRepository. BeamApplication fetches it at start-up and
 * NotificationsRepository depends on it, so this definition runs no later than
 * BeamApplication.onCreate. That run also builds the Firebase database, REST API, auth, config and
 * error-handler bindings the first time they are needed. Each lookup result is cast to the type
 * named by its class argument before it is passed on.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for SubscriptionRepository. It needs six dependencies, resolved in constructor
 * order: Context, FirebaseDatabase, BeamRestApiRepository, AuthStateRepository,
 * FirebaseConfigRepository, ErrorHandlerRepository.
 */
internal class SubscriptionRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, SubscriptionRepository> {
    /**
     * Each lookup is unqualified and uses the current scope. If any of the six has no definition,
     * the whole construction fails. Definition parameters are ignored.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): SubscriptionRepository =
        SubscriptionRepository( scopeThis.let { scope -> scope.koin.get(Context::class, null, scope.currentScope, null) as Context }, scopeThis.let { scope -> scope.koin.get(FirebaseDatabase::class, null, scope.currentScope, null) as FirebaseDatabase }, scopeThis.let { scope -> scope.koin.get(BeamRestApiRepository::class, null, scope.currentScope, null) as BeamRestApiRepository }, scopeThis.let { scope -> scope.koin.get(AuthStateRepository::class, null, scope.currentScope, null) as AuthStateRepository }, scopeThis.let { scope -> scope.koin.get(FirebaseConfigRepository::class, null, scope.currentScope, null) as FirebaseConfigRepository }, scopeThis.let { scope -> scope.koin.get(ErrorHandlerRepository::class, null, scope.currentScope, null) as ErrorHandlerRepository } )

    companion object {
        // Holds no fields, so one instance serves every resolution.
        val INSTANCE = SubscriptionRepositoryDefinition()
    }
}
