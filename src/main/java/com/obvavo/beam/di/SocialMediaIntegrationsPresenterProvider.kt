/*
 * Koin definition function for the social media integrations presenter, building it from twelve
 * dependencies pulled from the definition context, the most of any of these providers.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsContract
import com.obvavo.beam.presentation.socialMediaIntegrations.SocialMediaIntegrationsPresenter

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class SocialMediaIntegrationsPresenterProvider :
    (DefinitionContext, DefinitionParameters) -> SocialMediaIntegrationsContract.Presenter {

  companion object {
    val instance = SocialMediaIntegrationsPresenterProvider()
  }

  override fun invoke(
      context: DefinitionContext,
      params: DefinitionParameters
  ): SocialMediaIntegrationsContract.Presenter {

    // Each argument is a type-inferred lookup matched to its constructor position; adding or
    // removing a presenter parameter means adding or removing a get() here, and any unregistered
    // type makes Koin throw.
    return SocialMediaIntegrationsPresenter(
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get(),
        context.get()
    )
  }
}
