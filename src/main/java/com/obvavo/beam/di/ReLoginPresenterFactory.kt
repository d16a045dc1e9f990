/*
 * Produces the re-login presenter for Koin from the authentication, network state, user settings,
 * Firebase config and analytics repositories, typed as ReLoginContract.Presenter. Every dependency
 * is looked up by class in the definition context's current scope, with no qualifier and no
 * parameters.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.reLogin.ReLoginContract
import com.obvavo.beam.presentation.reLogin.ReLoginPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ReLoginPresenterFactory : (DefinitionContext, DefinitionParameters) -> ReLoginContract.Presenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): ReLoginContract.Presenter {
        // The five get results are passed positionally, so their order has to follow
        // ReLoginPresenter's constructor. A missing registration surfaces as a Koin resolution
        // error when the presenter is created.
        return ReLoginPresenter(
            context.koin.get(AuthenticationRepository::class, null, context.currentScope, null),
            context.koin.get(NetworkStateRepository::class, null, context.currentScope, null),
            context.koin.get(UserSettingsRepository::class, null, context.currentScope, null),
            context.koin.get(FirebaseConfigRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
    }
}
