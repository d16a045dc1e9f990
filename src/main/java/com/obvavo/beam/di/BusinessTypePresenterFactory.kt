/*
 * Creates the business type presenter from three repositories resolved out of the Koin definition
 * context, exposing it through the contract's Presenter interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.brandSettings.businessType.BusinessTypeContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.businessType.BusinessTypePresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object BusinessTypePresenterFactory {

    internal fun createBusinessTypePresenter(context: DefinitionContext, params: DefinitionParameters): BusinessTypeContract.Presenter {
        // Named arguments bind by name, so reordering these lines changes only the order in which
        // the lookups run.
        return BusinessTypePresenter(
            analyticsRepository = context.get(),
            userSettingsRepository = context.get(),
            businessTypeRepository = context.get()
        )
    }

}
