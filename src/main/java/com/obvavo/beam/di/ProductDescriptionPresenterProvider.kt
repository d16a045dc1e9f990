/*
 * Koin definition function creating a ProductDescriptionPresenter from four dependencies resolved
 * through the definition context on each invoke.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.description.productDescription.ProductDescriptionContract
import com.obvavo.beam.presentation.share.description.productDescription.ProductDescriptionPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ProductDescriptionPresenterProvider :
    (DefinitionContext, DefinitionParameters) -> ProductDescriptionContract.Presenter {

  companion object {
    /**
     * Single stateless instance that registrations can share.
     */
    val instance = ProductDescriptionPresenterProvider()

  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): ProductDescriptionContract.Presenter {
    // The types of the four get() calls come from the constructor signature, so two parameters of
    // one type receive the same resolved definition.
    return ProductDescriptionPresenter(
        context.get(),
        context.get(),
        context.get(),
        context.get()
    )
  }
}
