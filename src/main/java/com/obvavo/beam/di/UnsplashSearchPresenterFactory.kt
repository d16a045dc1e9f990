/*
 * Builds the Unsplash search presenter on demand for Koin. It pulls the network state, local
 * settings, analytics and Unsplash repositories from the current scope into a new presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.unsplash.search.UnsplashSearchPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Its result type is the concrete search presenter rather than a contract interface, so callers
 * receive the class itself with all its public members.
 */
internal object UnsplashSearchPresenterFactory : Function2<DefinitionContext, DefinitionParameters, UnsplashSearchPresenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): UnsplashSearchPresenter {
        // Each dependency is looked up independently, with no qualifier or parameters.
        val networkStateRepository: NetworkStateRepository = p1.koin.get(NetworkStateRepository::class, null, p1.currentScope, null)
        val localSettingsRepository: LocalSettingsRepository = p1.koin.get(LocalSettingsRepository::class, null, p1.currentScope, null)
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)
        val unsplashRepository: UnsplashRepository = p1.koin.get(UnsplashRepository::class, null, p1.currentScope, null)

        return UnsplashSearchPresenter(networkStateRepository, localSettingsRepository, analyticsRepository, unsplashRepository)
    }
}
