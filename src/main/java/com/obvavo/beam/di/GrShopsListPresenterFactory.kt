/*
 * Builds the GrShopsList presenter with the same two dependencies as the funnel list, analytics
 * and the Beam REST API repository, resolved via Koin.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.grShopsList.GrShopsListContract
import com.obvavo.beam.presentation.create.grShopsList.GrShopsListPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object GrShopsListPresenterFactory {

    internal fun createGrShopsListPresenter(context: DefinitionContext, params: DefinitionParameters): GrShopsListContract.Presenter {
        // Each call yields a new presenter instance.
        return GrShopsListPresenter(
                analyticsRepository = context.get(),
                beamRestApiRepository = context.get()
        )
    }

}
