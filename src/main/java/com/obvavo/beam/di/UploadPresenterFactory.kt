/*
 * Resolves the seventeen dependencies of the upload presenter from the Koin container and builds
 * UploadPresenter, which is returned as UploadContract.Presenter. Every lookup uses the definition
 * context's current scope with no qualifier and no parameters, so each type, including the Android
 * ClipboardManager, must have one unqualified definition visible there. Lookups run one after
 * another in the order written, and the first one Koin cannot satisfy throws, so the presenter is
 * never built with a partial set.
 */
package com.obvavo.beam.di

import android.content.ClipboardManager
import com.obvavo.beam.presentation.share.upload.UploadContract
import com.obvavo.beam.presentation.share.upload.UploadPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.grmultimedia.GrMultimediaRepository
import com.obvavo.beam.repositories.integrations.SocialIntegrationsErrorsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.obvavo.beam.repositories.share.FacebookSdkShareRepository
import com.obvavo.beam.repositories.share.GraphApiFbShareRepository
import com.obvavo.beam.repositories.share.InstagramShareRepository
import com.obvavo.beam.repositories.share.TwitterShareRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.TemplateStatsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object UploadPresenterFactory {
    internal fun create(context: DefinitionContext, definitionParameters: DefinitionParameters): UploadContract.Presenter {
        val integrationsRepository = context.koin.get(IntegrationsRepository::class, null, context.currentScope, null)
        val twitterShareRepository = context.koin.get(TwitterShareRepository::class, null, context.currentScope, null)
        val instagramShareRepository = context.koin.get(InstagramShareRepository::class, null, context.currentScope, null)
        val facebookShareRepository = context.koin.get(FacebookSdkShareRepository::class, null, context.currentScope, null)
        // Both FacebookSdkShareRepository and GraphApiFbShareRepository are requested, so the
        // presenter receives two distinct Facebook share paths, and dropping either registration
        // makes this factory fail.
        val graphApiFbShareRepository = context.koin.get(GraphApiFbShareRepository::class, null, context.currentScope, null)
        val publishedBeamsRepository = context.koin.get(PublishedBeamsRepository::class, null, context.currentScope, null)
        val templateStatsRepository = context.koin.get(TemplateStatsRepository::class, null, context.currentScope, null)
        val activeAnimationRepository = context.koin.get(ActiveAnimationRepository::class, null, context.currentScope, null)
        val authStateRepository = context.koin.get(AuthStateRepository::class, null, context.currentScope, null)
        val localSettingsRepository = context.koin.get(LocalSettingsRepository::class, null, context.currentScope, null)
        // From here on the explicit types only restate the class passed to get, and the resolved
        // value is the same either way.
        val analyticsRepository: AnalyticsRepository = context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        val integrationsErrorsRepository: SocialIntegrationsErrorsRepository = context.koin.get(SocialIntegrationsErrorsRepository::class, null, context.currentScope, null)
        val draftsRepository: DraftsRepository = context.koin.get(DraftsRepository::class, null, context.currentScope, null)
        val notificationsRepository: NotificationsRepository = context.koin.get(NotificationsRepository::class, null, context.currentScope, null)
        // ClipboardManager is an Android system service class, not a repository, so the container
        // must hold a definition that provides it, since this factory has no Context of its own to
        // fetch it from.
        val clipboardManager: ClipboardManager = context.koin.get(ClipboardManager::class, null, context.currentScope, null)
        val userSettingsRepository: UserSettingsRepository = context.koin.get(UserSettingsRepository::class, null, context.currentScope, null)
        val grMultimediaRepository: GrMultimediaRepository = context.koin.get(GrMultimediaRepository::class, null, context.currentScope, null)

        // The seventeen arguments are passed by position in the same order they were resolved,
        // which must match UploadPresenter's constructor parameter order. Adding a dependency
        // means adding both a lookup above and an argument here in its matching slot.
        return UploadPresenter(
                integrationsRepository,
                twitterShareRepository,
                instagramShareRepository,
                facebookShareRepository,
                graphApiFbShareRepository,
                publishedBeamsRepository,
                templateStatsRepository,
                activeAnimationRepository,
                authStateRepository,
                localSettingsRepository,
                analyticsRepository,
                integrationsErrorsRepository,
                draftsRepository,
                notificationsRepository,
                clipboardManager,
                userSettingsRepository,
                grMultimediaRepository)
    }
}
