/*
 * Wires the delete-account presenter with just two dependencies from Koin, analytics and the auth
 * state repository, both resolved in the context's current scope with no qualifier. The lambda
 * returns the presenter typed as its contract interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.deleteAccount.DeleteAccountContract
import com.obvavo.beam.presentation.deleteAccount.DeleteAccountPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object DeleteAccountPresenterFactory {
    /**
     * Analytics comes first and auth state second, matching the constructor's parameter order.
     */
    val method: (DefinitionContext, DefinitionParameters) -> DeleteAccountContract.Presenter = { scope: DefinitionContext,
                                                    parameters: DefinitionParameters ->

        DeleteAccountPresenter(
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null),
                scope.koin.get<AuthStateRepository>(AuthStateRepository::class, null, scope.currentScope, null))
    }
}
