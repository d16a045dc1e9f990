/*
 * Builds the share-details presenter from fourteen collaborators, among them integrations, drafts,
 * settings, network state, local photos, notifications, record files, multimedia and media-file
 * adding. Koin calls the shared instance as a function of the definition context and parameters,
 * and invoke forwards to createPresenter. That method resolves each collaborator in turn from the
 * context's container and current scope, then constructs a ShareDetailsPresenter. Because the
 * lookups run one after another, a missing definition for any one type stops the build with a Koin
 * exception, and no presenter is returned.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.details.ShareDetailsContract
import com.obvavo.beam.presentation.share.details.ShareDetailsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.grmultimedia.GrMultimediaRepository
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.beam.repositories.photos.MediaFileAdder
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class ShareDetailsPresenterFactory
private constructor() : (DefinitionContext, DefinitionParameters) -> ShareDetailsContract.Presenter {

    override fun invoke(context: DefinitionContext,
                        parameters: DefinitionParameters): ShareDetailsContract.Presenter = createPresenter(context, parameters)

    // A new presenter is built on every call. Whether the repositories themselves are new or
    // shared depends on how each type is declared in Koin, not on this method.
    fun createPresenter(context: DefinitionContext,
                        parameters: DefinitionParameters): ShareDetailsContract.Presenter {
        val qualifier: String? = null
        val parametersDefinition: (() -> DefinitionParameters)? = null
        val koin = context.koin
        // Every lookup below passes this same scope with a null qualifier and a null parameter
        // definition. That selects the unnamed definition of each type and forwards no extra
        // parameters.
        val currentScope = context.currentScope
        val integrationsRepository = koin.get<IntegrationsRepository>(qualifier, currentScope, parametersDefinition)
        val activeAnimationRepository = koin.get<ActiveAnimationRepository>(qualifier, currentScope, parametersDefinition)
        val integrationStateRepository = koin.get<IntegrationStateRepository>(qualifier, currentScope, parametersDefinition)
        val draftsRepository = koin.get<DraftsRepository>(qualifier, currentScope, parametersDefinition)
        val userSettingsRepository = koin.get<UserSettingsRepository>(qualifier, currentScope, parametersDefinition)
        val networkStateRepository = koin.get<NetworkStateRepository>(qualifier, currentScope, parametersDefinition)
        val subscriptionRepository = koin.get<SubscriptionRepository>(qualifier, currentScope, parametersDefinition)
        val localPhotosRepository = koin.get<LocalPhotosRepository>(qualifier, currentScope, parametersDefinition)
        val notificationsUiRepository = koin.get<NotificationsUiRepository>(qualifier, currentScope, parametersDefinition)
        val recordFilesRepository = koin.get<RecordFilesRepository>(qualifier, currentScope, parametersDefinition)
        val analyticsRepository = koin.get<AnalyticsRepository>(qualifier, currentScope, parametersDefinition)
        val authStateRepository = koin.get<AuthStateRepository>(qualifier, currentScope, parametersDefinition)
        val grMultimediaRepository = koin.get<GrMultimediaRepository>(qualifier, currentScope, parametersDefinition)
        val mediaFileAdder = koin.get<MediaFileAdder>(qualifier, currentScope, parametersDefinition)
        // These are fourteen positional arguments whose order follows the ShareDetailsPresenter
        // constructor. A new dependency must be resolved above and then inserted at its matching
        // constructor position.
        return ShareDetailsPresenter(integrationsRepository, activeAnimationRepository, integrationStateRepository,
                draftsRepository, userSettingsRepository, networkStateRepository, subscriptionRepository,
                localPhotosRepository, notificationsUiRepository, recordFilesRepository, analyticsRepository,
                authStateRepository, grMultimediaRepository, mediaFileAdder)
    }

    companion object {
        val instance: ShareDetailsPresenterFactory = ShareDetailsPresenterFactory()
    }
}
