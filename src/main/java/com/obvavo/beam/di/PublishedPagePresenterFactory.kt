/*
 * Builds a PublishedPagePresenter for Koin from the published beams repository, the summary stats
 * repository, the subscription repository and the analytics repository. invoke forwards to
 * createPresenter, which makes a new presenter on every call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.myBeams.publishedPage.PublishedPageContract
import com.obvavo.beam.presentation.myBeams.publishedPage.PublishedPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * This is a two-argument function object, with arity 2, that Koin can call as a definition. It
 * returns Any to fit the Function2 signature.
 */
internal class PublishedPagePresenterFactory private constructor() : Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters):
      PublishedPageContract.Presenter {
    // Each get<T>() asks the context for the instance registered under T. The results are passed
    // in the constructor's positional order.
    val instance = PublishedPagePresenter(get<PublishedBeamsRepository>(), get<SummaryStatsRepository>(),
        get<SubscriptionRepository>(), get<AnalyticsRepository>())
    return instance
  }

  companion object {
    val instance = PublishedPagePresenterFactory()
  }
}
