/*
 * Produces the drafts page presenter, wiring in subscription, drafts, assets, analytics and auth
 * state repositories fetched from Koin and returning only the Presenter interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.myBeams.draftsPage.DraftsPageContract
import com.obvavo.beam.presentation.myBeams.draftsPage.DraftsPagePresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object DraftsPagePresenterFactory {

    internal fun createDraftsPresenter(context: DefinitionContext, params: DefinitionParameters): DraftsPageContract.Presenter {
        // Every argument is looked up by its parameter's type, so each one needs a matching
        // definition in the container.
        return DraftsPagePresenter(
            subscriptionRepository = context.get(),
            draftsRepository = context.get(),
            assetsRepository = context.get(),
            analyticsRepository = context.get(),
            authStateRepository = context.get()
        )
    }

}
