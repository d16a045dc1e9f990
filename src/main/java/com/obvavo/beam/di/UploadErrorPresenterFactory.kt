/*
 * Supplies the upload error presenter with a network state repository and an analytics repository.
 * Both are resolved from the Koin container in the current scope without qualifier or parameters,
 * and the presenter is returned as UploadErrorContract.Presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.share.upload.error.UploadErrorContract
import com.obvavo.beam.presentation.share.upload.error.UploadErrorPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object UploadErrorPresenterFactory {
    internal fun create(context: DefinitionContext, definitionParameters: DefinitionParameters): UploadErrorContract.Presenter {
        val networkStateRepository = context.koin.get(NetworkStateRepository::class, null, context.currentScope, null)
        val analyticsRepository = context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)

        // Arguments are positional and must follow UploadErrorPresenter's constructor order.
        return UploadErrorPresenter(
                networkStateRepository,
                analyticsRepository)
    }
}
