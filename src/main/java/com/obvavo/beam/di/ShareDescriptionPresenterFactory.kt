/*
 * Builds a ShareDescriptionPresenter for Koin. invoke hands the context to createPresenter, which
 * resolves three repositories and constructs a new presenter from them on each call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.description.ShareDescriptionContract
import com.obvavo.beam.presentation.share.description.ShareDescriptionPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.ShareDescriptionRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ShareDescriptionPresenterFactory private constructor() : Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters): ShareDescriptionContract.Presenter {
    // The order here is active animation, then analytics, then share description. This differs
    // from LandingPagesLinkPresenter's order, so the order has to be checked against each
    // constructor rather than copied from another factory.
    val instance = ShareDescriptionPresenter(get<ActiveAnimationRepository>(), get<AnalyticsRepository>(),
        get<ShareDescriptionRepository>())
    return instance
  }

  companion object {
    /**
     * This is the one instance, created once with the companion.
     */
    val instance = ShareDescriptionPresenterFactory()
  }
}
