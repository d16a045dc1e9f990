/*
 * Builds the ChooseBeam screen presenter by resolving five repositories from the Koin container
 * and passing them into ChooseBeamPresenter, which is returned as the contract's Presenter
 * interface. Each lookup uses no qualifier, the definition context's current scope and no
 * parameters, so every dependency must have one unqualified definition reachable from that scope.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.chooseBeam.ChooseBeamContract
import com.obvavo.beam.presentation.chooseBeam.ChooseBeamPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BusinessTypeRepository
import com.obvavo.beam.repositories.database.CategoriesRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object ChooseBeamPresenterFactory {
    internal fun create(context: DefinitionContext, definitionParameters: DefinitionParameters): ChooseBeamContract.Presenter {
        // Koin throws when no definition matches, so a missing registration fails here before the
        // presenter exists.
        val categoriesRepository = context.koin.get(CategoriesRepository::class, null, context.currentScope, null)
        val analyticsRepository = context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        val localSettingsRepository = context.koin.get(LocalSettingsRepository::class, null, context.currentScope, null)

        val businessTypeRepository = context.koin.get(BusinessTypeRepository::class, null, context.currentScope, null)

        val authStateRepository = context.koin.get(AuthStateRepository::class, null, context.currentScope, null)

        // Arguments are positional, so their order must follow ChooseBeamPresenter's constructor
        // parameters.
        return ChooseBeamPresenter(
                categoriesRepository,
                analyticsRepository,
                localSettingsRepository,
                businessTypeRepository,
                authStateRepository
        )
    }
}
