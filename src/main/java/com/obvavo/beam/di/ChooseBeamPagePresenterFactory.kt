/*
 * Builds the choose-beam page presenter from six repositories fetched from the Koin container:
 * subscriptions, the beam list, local settings, analytics, business types and Firebase config. One
 * lambda with Koin's definition signature does the lookups and hands the results, in constructor
 * order, to the presenter, which it returns as its contract type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.chooseBeam.chooseBeamPage.ChooseBeamPageContract
import com.obvavo.beam.presentation.chooseBeam.chooseBeamPage.ChooseBeamPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.BusinessTypeRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object ChooseBeamPagePresenterFactory {
    /**
     * Each get yields a non-null instance of the unqualified binding in the current scope; the six
     * are evaluated top to bottom and passed by position, so any reordering must follow the
     * constructor.
     */
    val method: (DefinitionContext, DefinitionParameters) -> ChooseBeamPageContract.Presenter = { scope: DefinitionContext,
                                                     parameters: DefinitionParameters ->

        ChooseBeamPagePresenter(
                scope.koin.get<SubscriptionRepository>(SubscriptionRepository::class, null, scope.currentScope, null),
                scope.koin.get<BeamListRepository>(BeamListRepository::class, null, scope.currentScope, null),
                scope.koin.get<LocalSettingsRepository>(LocalSettingsRepository::class, null, scope.currentScope, null),
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null),
                scope.koin.get<BusinessTypeRepository>(BusinessTypeRepository::class, null, scope.currentScope, null),
                scope.koin.get<FirebaseConfigRepository>(FirebaseConfigRepository::class, null, scope.currentScope, null))
    }
}
