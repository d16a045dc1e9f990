/*
 * Builds the wizard text edit presenter, whose only dependency is the wizard repository resolved
 * from Koin, and returns it as the contract's Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.wizard.textEdit.WizardTextEditContract
import com.obvavo.beam.presentation.wizard.textEdit.WizardTextEditPresenter
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object WizardTextEditPresenterFactory {

    internal fun createWizardTextEditPresenter(context: DefinitionContext, params: DefinitionParameters): WizardTextEditContract.Presenter {
        // This single lookup fails if no wizard repository is registered.
        return WizardTextEditPresenter(
            wizardRepository = context.get()
        )
    }

}
