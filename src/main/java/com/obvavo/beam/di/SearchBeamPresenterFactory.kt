/*
 * Builds the search-beam presenter from six repositories pulled from the Koin container:
 * analytics, subscription, hashtags, beam list, queue and business type. A lambda shaped like a
 * Koin definition resolves each one against the context's current scope and returns the presenter
 * as its contract interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.searchBeam.SearchBeamContract
import com.obvavo.beam.presentation.searchBeam.SearchBeamPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.HashTagsRepository
import com.obvavo.beam.repositories.database.QueueRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object SearchBeamPresenterFactory {
    /**
     * Four of the six come from the database repositories package; all are resolved the same way,
     * unqualified and without parameters, and passed in the order the constructor declares.
     */
    val method: (DefinitionContext, DefinitionParameters) -> SearchBeamContract.Presenter = { scope: DefinitionContext,
                                                 parameters: DefinitionParameters ->

        SearchBeamPresenter(
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null),
                scope.koin.get<SubscriptionRepository>(SubscriptionRepository::class, null, scope.currentScope, null),
                scope.koin.get<HashTagsRepository>(HashTagsRepository::class, null, scope.currentScope, null),
                scope.koin.get<BeamListRepository>(BeamListRepository::class, null, scope.currentScope, null),
                scope.koin.get<QueueRepository>(QueueRepository::class, null, scope.currentScope, null),
                scope.koin.get<BusinessTypeRepository>(BusinessTypeRepository::class, null, scope.currentScope, null))
    }
}
