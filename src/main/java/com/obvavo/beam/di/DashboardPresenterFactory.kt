/*
 * Assembles the dashboard presenter from eleven repositories resolved through Koin: subscription,
 * beam list, published beams, auth state, summary stats, analytics, user settings, tutorial,
 * rate-app, network state and Firebase config. A single lambda with Koin's definition signature
 * performs every lookup against the context's current scope and returns the presenter as its
 * contract interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.dashboard.DashboardContract
import com.obvavo.beam.presentation.dashboard.DashboardPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RateAppRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.database.TutorialRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Holds no state beyond the lambda, which is built once when the object is first used.
 */
internal object DashboardPresenterFactory {
    /**
     * The constructor is positional, so the eleven get calls must keep the same order as its
     * parameters; each type appears only once and every lookup is unqualified, so no two arguments
     * can be confused by type.
     */
    val method: (DefinitionContext, DefinitionParameters) -> DashboardContract.Presenter = { scope: DefinitionContext,
                                                parameters: DefinitionParameters ->

        DashboardPresenter(scope.koin.get<SubscriptionRepository>(SubscriptionRepository::class, null, scope.currentScope, null),
                scope.koin.get<BeamListRepository>(BeamListRepository::class, null, scope.currentScope, null),
                scope.koin.get<PublishedBeamsRepository>(PublishedBeamsRepository::class, null, scope.currentScope, null),
                scope.koin.get<AuthStateRepository>(AuthStateRepository::class, null, scope.currentScope, null),
                scope.koin.get<SummaryStatsRepository>(SummaryStatsRepository::class, null, scope.currentScope, null),
                scope.koin.get<AnalyticsRepository>(AnalyticsRepository::class, null, scope.currentScope, null),
                scope.koin.get<UserSettingsRepository>(UserSettingsRepository::class, null, scope.currentScope, null),
                scope.koin.get<TutorialRepository>(TutorialRepository::class, null, scope.currentScope, null),
                scope.koin.get<RateAppRepository>(RateAppRepository::class, null, scope.currentScope, null),
                scope.koin.get<NetworkStateRepository>(NetworkStateRepository::class, null, scope.currentScope, null),
                scope.koin.get<FirebaseConfigRepository>(FirebaseConfigRepository::class, null, scope.currentScope, null))
    }
}
