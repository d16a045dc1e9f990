/*
 * Builds the beam-details presenter for Koin. The class is itself a function from a definition
 * context and parameters to a BeamDetailsContract.Presenter, so its shared instance can be handed
 * to Koin as a definition. When Koin calls it, invoke passes the call to createPresenter. That
 * method looks up ten repositories one after another in the context's container and current scope,
 * then passes them in constructor order to a new BeamDetailsPresenter. The factory keeps no state,
 * so one instance serves every call.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsContract
import com.obvavo.beam.presentation.myBeams.beamDetails.BeamDetailsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.stats.FbStatsRepository
import com.obvavo.beam.repositories.stats.SummaryStatsRepository
import com.obvavo.beam.repositories.stats.TwitterStatsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class BeamDetailsPresenterFactory
private constructor() : (DefinitionContext, DefinitionParameters) -> BeamDetailsContract.Presenter {

    // Koin calls this operator when it needs a presenter; it only forwards both arguments to
    // createPresenter, which does the work.
    override fun invoke(context: DefinitionContext,
                        parameters: DefinitionParameters): BeamDetailsContract.Presenter = createPresenter(context, parameters)

    fun createPresenter(context: DefinitionContext,
                        parameters: DefinitionParameters): BeamDetailsContract.Presenter {
        val qualifier: String? = null
        val parametersDefinition: (() -> DefinitionParameters)? = null
        // The container and scope are read from the context once and reused for all ten lookups
        // below, so every repository is resolved against the same scope.
        val koin = context.koin
        val currentScope = context.currentScope
        // With a null qualifier and a null parameter definition, each get resolves the unnamed
        // definition registered for that type and forwards no injection parameters. A type with no
        // definition makes Koin throw before the presenter is built.
        val subscriptionRepository = koin.get<SubscriptionRepository>(qualifier, currentScope, parametersDefinition)
        val fbStatsRepository = koin.get<FbStatsRepository>(qualifier, currentScope, parametersDefinition)
        val twitterStatsRepository = koin.get<TwitterStatsRepository>(qualifier, currentScope, parametersDefinition)
        val summaryStatsRepository = koin.get<SummaryStatsRepository>(qualifier, currentScope, parametersDefinition)
        val publishedBeamsRepository = koin.get<PublishedBeamsRepository>(qualifier, currentScope, parametersDefinition)
        val assetsRepository = koin.get<AssetsRepository>(qualifier, currentScope, parametersDefinition)
        val integrationsRepository = koin.get<IntegrationsRepository>(qualifier, currentScope, parametersDefinition)
        val analyticsRepository = koin.get<AnalyticsRepository>(qualifier, currentScope, parametersDefinition)
        val firebaseConfigRepository = koin.get<FirebaseConfigRepository>(qualifier, currentScope, parametersDefinition)
        val authStateRepository = koin.get<AuthStateRepository>(qualifier, currentScope, parametersDefinition)
        // The arguments are positional, so their order must follow the BeamDetailsPresenter
        // constructor.
        return BeamDetailsPresenter(subscriptionRepository, fbStatsRepository, twitterStatsRepository,
                summaryStatsRepository, publishedBeamsRepository, assetsRepository, integrationsRepository,
                analyticsRepository, firebaseConfigRepository, authStateRepository)
    }

    companion object {
        val instance: BeamDetailsPresenterFactory = BeamDetailsPresenterFactory()
    }
}
