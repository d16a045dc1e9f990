/*
 * Builds the delete-account survey presenter from four Koin-resolved repositories: auth state,
 * authentication, subscription and analytics. The lambda, matching Koin's definition signature,
 * fetches each unqualified binding from the context's current scope and returns the presenter as
 * its contract type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey.DeleteAccountSurveyContract
import com.obvavo.beam.presentation.deleteAccount.deleteAccountSurvey.DeleteAccountSurveyPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object DeleteAccountSurveyPresenterFactory {
    /**
     * AuthStateRepository and AuthenticationRepository are distinct types that are looked up
     * separately; keep them in this order, since the constructor takes its arguments by position.
     */
    val method: (DefinitionContext, DefinitionParameters) -> DeleteAccountSurveyContract.Presenter = { scope: DefinitionContext,
                                                          parameters: DefinitionParameters ->

        DeleteAccountSurveyPresenter(
                scope.koin.get<AuthStateRepository>(AuthStateRepository::class, null, scope.currentScope, null),
                scope.koin.get<AuthenticationRepository>(AuthenticationRepository::class, null, scope.currentScope, null),
                scope.koin.get<SubscriptionRepository>(SubscriptionRepository::class, null, scope.currentScope, null),
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null))
    }
}
