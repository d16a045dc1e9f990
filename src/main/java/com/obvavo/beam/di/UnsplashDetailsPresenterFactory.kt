/*
 * Gives Koin a way to build the Unsplash details presenter. Each call fetches the Unsplash and
 * analytics repositories from the current scope and returns a new presenter behind its contract
 * interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.unsplash.details.UnsplashDetailsContract
import com.obvavo.beam.presentation.editor.imageElement.unsplash.details.UnsplashDetailsPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object UnsplashDetailsPresenterFactory : Function2<DefinitionContext, DefinitionParameters, UnsplashDetailsContract.Presenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): UnsplashDetailsContract.Presenter {
        // Resolved with no qualifier or parameters; a missing definition makes Koin throw before
        // the presenter exists.
        val respository: UnsplashRepository = p1.koin.get(UnsplashRepository::class, null, p1.currentScope, null)
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)

        return UnsplashDetailsPresenter(respository, analyticsRepository)
    }
}
