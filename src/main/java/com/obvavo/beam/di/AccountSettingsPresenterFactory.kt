/*
 * Builds the account settings presenter for Koin, pulling each of its nine repositories from the
 * container and handing it back typed as the contract's Presenter, so screens see only that
 * interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.AccountSettingsContract
import com.obvavo.beam.presentation.accountSettings.AccountSettingsPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AccountSettingsPresenterFactory {

    fun createAccountSettingsPresenter(context: DefinitionContext, params: DefinitionParameters): AccountSettingsContract.Presenter {
        // Each get() takes its lookup type from the named parameter it fills, so a repository with
        // no registered definition makes creation fail here.
        return AccountSettingsPresenter(
            authStateRepository = context.get(),
            authenticationRepository = context.get(),
            subscriptionRepository = context.get(),
            appInvitesRepository = context.get(),
            networkStateRepository = context.get(),
            rateAppRepository = context.get(),
            tutorialRepository = context.get(),
            analyticsRepository = context.get(),
            firebaseConfigRepository = context.get()
        )
    }

}
