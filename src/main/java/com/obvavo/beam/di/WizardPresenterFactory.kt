/*
 * Creates the wizard presenter, supplying analytics, local photos and wizard repositories resolved
 * from the Koin context and returning it as the contract's Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.wizard.WizardContract
import com.obvavo.beam.presentation.wizard.WizardPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object WizardPresenterFactory {

    internal fun createWizardPresenter(context: DefinitionContext, params: DefinitionParameters): WizardContract.Presenter {
        // The wizard repository type is also requested by the text edit presenter's factory.
        return WizardPresenter(
            analyticsRepository = context.get(),
            localPhotosRepository = context.get(),
            wizardRepository = context.get()
        )
    }

}
