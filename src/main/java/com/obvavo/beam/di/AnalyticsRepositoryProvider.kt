/*
 * Builds an AnalyticsRepository for Koin by pulling each of its collaborators out of the
 * definition context. The class is itself a function of (DefinitionContext, DefinitionParameters),
 * so its companion instance can be handed to a Koin definition in place of a lambda. The private
 * constructor keeps that instance the only one.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.AnalyticsRepository
import com.google.firebase.analytics.FirebaseAnalytics
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class AnalyticsRepositoryProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> AnalyticsRepository {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): AnalyticsRepository {
        return  AnalyticsRepository(
                firebaseAnalytics = FirebaseAnalytics.getInstance(definitionContext.get()),
                facebookLogger = definitionContext.get(),
                localSettingsRepository = definitionContext.get(),
                authStateRepository = definitionContext.get(),
                subscriptionRepository = definitionContext.get(),
                integrationsRepository = definitionContext.get(),
                errorHandlerRepository = definitionContext.get(),
                userSettingsRepository = definitionContext.get(),
                firebaseConfigRepository = definitionContext.get(),
                etsyRepository = definitionContext.get(),
                businessTypeRepository = definitionContext.get(),
                context = definitionContext.get()
        )
    }

    companion object {
        val instance: AnalyticsRepositoryProvider = AnalyticsRepositoryProvider()
    }
}
