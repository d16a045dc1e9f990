/*
 * Supplies Koin with a definition function that builds a ChooseItemsToAddPresenter from two
 * dependencies resolved out of the definition context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.description.chooseItemsToAdd.ChooseItemsToAddContract
import com.obvavo.beam.presentation.share.description.chooseItemsToAdd.ChooseItemsToAddPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ChooseItemsToAddPresenterProvider :
    (DefinitionContext, DefinitionParameters) -> ChooseItemsToAddContract.Presenter {

  companion object {
    val instance = ChooseItemsToAddPresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): ChooseItemsToAddContract.Presenter {

    // Each context.get() takes its type from the constructor parameter in that position, and Koin
    // fails the lookup if no definition exists for it.
    return ChooseItemsToAddPresenter(
        context.get(),
        context.get()
    )
  }
}
