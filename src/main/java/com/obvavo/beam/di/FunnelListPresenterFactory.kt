/*
 * Builds the funnel list presenter from an analytics repository and the Beam REST API repository,
 * both resolved through Koin and exposed via the Presenter interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.funnelList.FunnelListContract
import com.obvavo.beam.presentation.create.funnelList.FunnelListPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object FunnelListPresenterFactory {

    internal fun createFunnelListPresenter(context: DefinitionContext, params: DefinitionParameters): FunnelListContract.Presenter {
        // A missing definition for either type surfaces as a failure here.
        return FunnelListPresenter(
                analyticsRepository = context.get(),
                beamRestApiRepository = context.get()
        )
    }

}
