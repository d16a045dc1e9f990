/*
 * Assembles the choose-source presenter for the create flow, resolving its subscription,
 * authentication, Etsy and analytics repositories from Koin and returning it as the contract's
 * Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourceContract
import com.obvavo.beam.presentation.create.chooseSource.CreateChooseSourcePresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object CreateChooseSourcePresenterFactory {

    internal fun createChooseSourcePresenter(context: DefinitionContext, params: DefinitionParameters): CreateChooseSourceContract.Presenter {
        // Each call constructs a new presenter; only the repositories it receives come from the
        // container.
        return CreateChooseSourcePresenter(
            subscriptionRepository = context.get(),
            authenticationRepository = context.get(),
            etsyRepository = context.get(),
            analyticsRepository = context.get()
        )
    }

}
