/*
 * Builds a LandingPagesLinkPresenter for Koin. invoke passes its DefinitionContext to
 * createPresenter, which resolves four repositories (active animation, Beam REST API, share
 * description and analytics) and constructs a new presenter from them on each call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.description.link.LandingPagesLinkContract
import com.obvavo.beam.presentation.share.description.link.LandingPagesLinkPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ShareDescriptionRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class LandingPagesLinkPresenterFactory private constructor() :
    Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters):
      LandingPagesLinkContract.Presenter {
    // The order of the get calls must follow the presenter constructor's parameters; here
    // ActiveAnimationRepository comes first and AnalyticsRepository comes last.
    val instance = LandingPagesLinkPresenter(get<ActiveAnimationRepository>(), get<BeamRestApiRepository>(),
        get<ShareDescriptionRepository>(), get<AnalyticsRepository>())
    return instance
  }

  companion object {
    /**
     * This is the single shared factory object, reachable through the companion.
     */
    val instance = LandingPagesLinkPresenterFactory()
  }
}
