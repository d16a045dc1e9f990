/*
 * Koin definition function that builds a MarketingSloganPresenter, filling its three constructor
 * arguments from the definition context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.description.marketingSlogan.MarketingSloganContract
import com.obvavo.beam.presentation.share.description.marketingSlogan.MarketingSloganPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class MarketingSloganPresenterProvider :
    (DefinitionContext, DefinitionParameters) -> MarketingSloganContract.Presenter {

  companion object {
    val instance = MarketingSloganPresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): MarketingSloganContract.Presenter {
    // A missing definition for any of the three inferred types makes Koin throw here, and no
    // presenter is returned.
    return MarketingSloganPresenter(
        context.get(),
        context.get(),
        context.get()
    )
  }
}
