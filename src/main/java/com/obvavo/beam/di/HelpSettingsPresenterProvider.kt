/*
 * Koin definition function for the help settings screen; every invoke builds a new
 * HelpSettingsPresenter from four dependencies looked up in the context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.helpSettings.HelpSettingsContract
import com.obvavo.beam.presentation.accountSettings.helpSettings.HelpSettingsPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class HelpSettingsPresenterProvider :
    (DefinitionContext, DefinitionParameters) -> HelpSettingsContract.Presenter {

  companion object {
    val instance = HelpSettingsPresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): HelpSettingsContract.Presenter {

    // The four lookups are typed by inference, so reordering the presenter's parameters needs no
    // change here unless two of them share a type.
    return HelpSettingsPresenter(
        context.get(),
        context.get(),
        context.get(),
        context.get()
    )
  }
}
