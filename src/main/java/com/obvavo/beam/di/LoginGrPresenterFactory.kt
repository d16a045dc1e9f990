/*
 * Wires up the login presenter. When Koin invokes the object, it resolves the network state,
 * authentication, auth state, Firebase config and analytics repositories from the definition's
 * current scope. It builds a new presenter from them, exposed through its contract.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.login.gr.LoginGrContract
import com.obvavo.beam.presentation.login.gr.LoginGrPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object LoginGrPresenterFactory : Function2<DefinitionContext, DefinitionParameters, LoginGrContract.Presenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): LoginGrContract.Presenter {
        // Lookups pass a null qualifier and null parameters, so each picks the default binding of
        // its type within the current scope.
        val networkStateRepository: NetworkStateRepository = p1.koin.get(NetworkStateRepository::class, null, p1.currentScope, null)
        val autehticationRepository: AuthenticationRepository = p1.koin.get(AuthenticationRepository::class, null, p1.currentScope, null)
        val authStateRepository: AuthStateRepository = p1.koin.get(AuthStateRepository::class, null, p1.currentScope, null)
        val firebaseConfigRepository: FirebaseConfigRepository = p1.koin.get(FirebaseConfigRepository::class, null, p1.currentScope, null)
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)

        // Arguments are positional, so their order here has to track the presenter constructor's
        // parameter list.
        return LoginGrPresenter(networkStateRepository, autehticationRepository, authStateRepository, firebaseConfigRepository, analyticsRepository)
    }
}
