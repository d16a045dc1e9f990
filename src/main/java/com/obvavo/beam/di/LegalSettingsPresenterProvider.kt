/*
 * Koin definition function producing a LegalSettingsPresenter whose three dependencies all come
 * from the definition context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.legalSettings.LegalSettingsContract
import com.obvavo.beam.presentation.accountSettings.legalSettings.LegalSettingsPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class LegalSettingsPresenterProvider :
    (DefinitionContext, DefinitionParameters) -> LegalSettingsContract.Presenter {

  companion object {
    /**
     * Holds no state, so one object serves every registration that refers to it.
     */
    val instance = LegalSettingsPresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): LegalSettingsContract.Presenter {
    // Three typed lookups, each resolved by Koin in argument order.
    return LegalSettingsPresenter(
        context.get(),
        context.get(),
        context.get()
    )
  }
}
