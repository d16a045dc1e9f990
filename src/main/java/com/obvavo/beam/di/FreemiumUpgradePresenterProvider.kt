/*
 * Koin definition function that creates a FreemiumUpgradePresenter, resolving both constructor
 * dependencies from the definition context on every invoke.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.freemium.FreemiumUpgradeContract
import com.obvavo.beam.presentation.freemium.FreemiumUpgradePresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class FreemiumUpgradePresenterProvider :
    (DefinitionContext, DefinitionParameters) -> FreemiumUpgradeContract.Presenter {

  companion object {
    /**
     * Holds no state, so this one shared object can be passed to any number of registrations.
     */
    val instance = FreemiumUpgradePresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): FreemiumUpgradeContract.Presenter {
    return FreemiumUpgradePresenter(
        context.get(),
        context.get()
    )
  }
}
