/*
 * Koin definition function that builds an UpgradeGetResponsePresenter from two dependencies
 * resolved in the definition context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.upgradeGetResponse.UpgradeGetResponseContract
import com.obvavo.beam.presentation.upgradeGetResponse.UpgradeGetResponsePresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class UpgradeGetResponsePresenterProvider :
    (DefinitionContext, DefinitionParameters) -> UpgradeGetResponseContract.Presenter {

  companion object {
    val instance = UpgradeGetResponsePresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): UpgradeGetResponseContract.Presenter {
    // Both lookups take their types from the constructor, and a new presenter is created on each
    // invoke.
    return UpgradeGetResponsePresenter(context.get(), context.get())
  }
}
