/*
 * Builds a GrProductListPresenter for Koin from three resolved dependencies: the Beam REST API
 * repository, the Firebase config repository and analytics. invoke delegates to createPresenter,
 * which constructs a fresh presenter on every call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.create.grProductsList.GrProductListContract
import com.obvavo.beam.presentation.create.grProductsList.GrProductListPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class GrProductListPresenterFactory private constructor() : Lambda<Any>(2), Function2<DefinitionContext, DefinitionParameters, Any> {
  override fun invoke(context: DefinitionContext, it: DefinitionParameters): Any {
    return context.createPresenter(it)
  }

  fun DefinitionContext.createPresenter(it: DefinitionParameters): GrProductListContract.Presenter {
    // The arguments are passed by position, so swapping the get calls would break the match with
    // the presenter's constructor.
    val instance = GrProductListPresenter(get<BeamRestApiRepository>(), get<FirebaseConfigRepository>(),
        get<AnalyticsRepository>())
    return instance
  }

  companion object {
    /**
     * The private constructor leaves this as the only instance.
     */
    val instance = GrProductListPresenterFactory()
  }
}
