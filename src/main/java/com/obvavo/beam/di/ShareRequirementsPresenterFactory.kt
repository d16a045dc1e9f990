/*
 * Wires the share requirements presenter with six collaborators: stored integrations, the
 * Instagram and Facebook SDK share repositories, recorded files, network state and analytics. Each
 * is fetched from the Koin container with no qualifier or parameters in the context's current
 * scope. They are then passed by position into ShareRequirementsPresenter, which is returned
 * through its contract interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.ShareRequirementsContract
import com.obvavo.beam.presentation.share.ShareRequirementsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.share.FacebookSdkShareRepository
import com.obvavo.beam.repositories.share.InstagramShareRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object ShareRequirementsPresenterFactory {
    internal fun create(context: DefinitionContext, definitionParameters: DefinitionParameters): ShareRequirementsContract.Presenter {
        val integrationsRepository = context.koin.get(IntegrationsRepository::class, null, context.currentScope, null)
        val instagramShareRepository = context.koin.get(InstagramShareRepository::class, null, context.currentScope, null)
        // The Facebook dependency resolved here is the SDK-based repository, not
        // GraphApiFbShareRepository, which only the upload factory requests.
        val facebookShareRepository = context.koin.get(FacebookSdkShareRepository::class, null, context.currentScope, null)
        val recordFilesRepository = context.koin.get(RecordFilesRepository::class, null, context.currentScope, null)
        val networkStateRepository = context.koin.get(NetworkStateRepository::class, null, context.currentScope, null)
        val analyticsRepository = context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)

        // Argument order must match the constructor, and a failed lookup above throws before this
        // line runs.
        return ShareRequirementsPresenter(
                integrationsRepository,
                instagramShareRepository,
                facebookShareRepository,
                recordFilesRepository,
                networkStateRepository,
                analyticsRepository
        )
    }
}
