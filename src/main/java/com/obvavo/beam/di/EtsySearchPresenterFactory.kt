/*
 * Supplies the Etsy search presenter to Koin. On each invocation it resolves the network state,
 * local settings, analytics and Etsy repositories in the current scope and hands them to a fresh
 * presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.etsy.search.EtsySearchPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Unlike the page factories, the result type is the concrete presenter class rather than a
 * contract interface, so callers can reach all its public members.
 */
internal object EtsySearchPresenterFactory : Function2<DefinitionContext, DefinitionParameters, EtsySearchPresenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): EtsySearchPresenter {
        val networkStateRepository: NetworkStateRepository = p1.koin.get(NetworkStateRepository::class, null, p1.currentScope, null)
        val localSettingsRepository: LocalSettingsRepository = p1.koin.get(LocalSettingsRepository::class, null, p1.currentScope, null)
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)
        val etsyRepository: EtsyRepository = p1.koin.get(EtsyRepository::class, null, p1.currentScope, null)

        return EtsySearchPresenter(networkStateRepository, localSettingsRepository, analyticsRepository, etsyRepository)
    }
}
