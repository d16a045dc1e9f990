/*
 * Creates the Etsy product list presenter by resolving its Etsy, Firebase config and analytics
 * repositories from the Koin context, returned as the contract's Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.etsyProductsList.EtsyProductListContract
import com.obvavo.beam.presentation.create.etsyProductsList.EtsyProductListPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object EtsyProductListPresenterFactory {

    internal fun createEtsyProductListPresenter(context: DefinitionContext, params: DefinitionParameters): EtsyProductListContract.Presenter {
        // The lookups run in the written order, each typed by the parameter it fills.
        return EtsyProductListPresenter(
            etsyRepository = context.get(),
            firebaseConfigRepository = context.get(),
            analyticsRepository = context.get()
        )
    }

}
