/*
 * Builds the main-screen presenter for Koin. The class is a function type from a definition
 * context and parameters to MainContract.Presenter, and invoke passes straight to createPresenter.
 * That method resolves nine repositories in turn from the context's container and current scope,
 * including both authentication repositories, and hands them to MainPresenter. Nothing is stored
 * between calls, so each invocation yields a new MainPresenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.main.MainContract
import com.obvavo.beam.presentation.main.MainPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.caches.ImageCacheRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class MainPresenterFactory
private constructor() : (DefinitionContext, DefinitionParameters) -> MainContract.Presenter {

    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters): MainContract.Presenter = createPresenter(context, parameters)

    fun createPresenter(context: DefinitionContext,
                        parameters: DefinitionParameters): MainContract.Presenter {
        val qualifier: String? = null
        val parametersDefinition: (() -> DefinitionParameters)? = null
        // All lookups share this container and scope. The null qualifier and parameter definition
        // above select each type's unnamed definition with no extra parameters.
        val koin = context.koin
        val currentScope = context.currentScope
        val integrationStateRepository = koin.get<IntegrationStateRepository>(qualifier, currentScope, parametersDefinition)
        val subscriptionRepository = koin.get<SubscriptionRepository>(qualifier, currentScope, parametersDefinition)
        val userSettingsRepository = koin.get<UserSettingsRepository>(qualifier, currentScope, parametersDefinition)
        val analyticsRepository = koin.get<AnalyticsRepository>(qualifier, currentScope, parametersDefinition)
        val badgesRepository = koin.get<BadgesRepository>(qualifier, currentScope, parametersDefinition)
        val imageCacheRepository = koin.get<ImageCacheRepository>(qualifier, currentScope, parametersDefinition)
        val undoRedoRepository = koin.get<UndoRedoRepository>(qualifier, currentScope, parametersDefinition)
        val authenticationRepository = koin.get<AuthenticationRepository>(qualifier, currentScope, parametersDefinition)
        val authStateRepository = koin.get<AuthStateRepository>(qualifier, currentScope, parametersDefinition)
        // The arguments go in positionally, so their order has to match the MainPresenter
        // constructor, not the order of the lookups.
        return MainPresenter(integrationStateRepository, subscriptionRepository, userSettingsRepository,
                analyticsRepository, badgesRepository, imageCacheRepository, undoRedoRepository,
                authenticationRepository, authStateRepository)
    }

    companion object {
        /**
         * This single shared instance is what Koin is given. The private constructor means no
         * other instance is built here.
         */
        val instance: MainPresenterFactory = MainPresenterFactory()
    }
}
