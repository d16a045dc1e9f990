/*
 * Builds an AuthenticationRepository from dependencies registered in Koin, using the same pattern
 * as the other providers: a function-typed class whose single companion instance is passed to a
 * Koin definition. Each get() call resolves its dependency from the type of the constructor
 * parameter it is bound to, so every one of those types needs a Koin definition when this one is
 * resolved.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class AuthenticationRepositoryProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> AuthenticationRepository {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): AuthenticationRepository {
        // The one unnamed argument below is bound by position because named arguments come before
        // it, so it must stay exactly where it sits in the constructor's parameter order.
        return AuthenticationRepository(
                context = definitionContext.get(),
                authStateRepository = definitionContext.get(),
                fbIntegrationRepository = definitionContext.get(),
                twitterRepository = definitionContext.get(),
                instagramRepository = definitionContext.get(),
                facebookLoginRepository = definitionContext.get(),
                googleLoginRepository = definitionContext.get(),
                beamRestApiRepository = definitionContext.get(),
                sharedPreferencesRepository = definitionContext.get(),
                notificationsScheduler = definitionContext.get(),
                analyticsRepository = definitionContext.get(),
                etsyRepository = definitionContext.get(),
                // second BeamRestApiRepository argument
                definitionContext.get(),
                firebaseAuth = definitionContext.get()
        )
    }

    companion object {
        val instance: AuthenticationRepositoryProvider = AuthenticationRepositoryProvider()
    }
}
