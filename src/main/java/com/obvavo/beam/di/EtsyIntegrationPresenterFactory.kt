/*
 * Builds the presenter for the Etsy integration screen through Koin. The object is itself a
 * two-argument function, so it can serve as a definition body. Each call fetches the analytics and
 * Etsy repositories from the current scope and constructs a new presenter.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationContract
import com.obvavo.beam.presentation.accountSettings.brandSettings.etsyIntegration.EtsyIntegrationPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object EtsyIntegrationPresenterFactory : Function2<DefinitionContext, DefinitionParameters, EtsyIntegrationContract.Presenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): EtsyIntegrationContract.Presenter {
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)
        val etsyRepository: EtsyRepository = p1.koin.get(EtsyRepository::class, null, p1.currentScope, null)

        // Callers see only the contract interface, not the concrete presenter class.
        return EtsyIntegrationPresenter(analyticsRepository, etsyRepository)
    }
}
