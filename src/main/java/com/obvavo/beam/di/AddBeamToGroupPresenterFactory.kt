/*
 * Builds an AddBeamToGroupPresenter by resolving its three repositories from the Koin container in
 * the current scope, and returns it typed as the contract's Presenter interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup.AddBeamToGroupContract
import com.obvavo.beam.presentation.socialMediaIntegrations.fbGroups.addBeamToGroup.AddBeamToGroupPresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.integrations.FbGroupsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object AddBeamToGroupPresenterFactory {
    /**
     * Each call constructs a new presenter. The get arguments are positional, so their order must
     * match the constructor. If a definition is missing, Koin throws here and no presenter is
     * built.
     */
    fun createPresenter(context: DefinitionContext, parameters: DefinitionParameters): AddBeamToGroupContract.Presenter =
        AddBeamToGroupPresenter(
            context.koin.get(FbGroupsRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null),
            context.koin.get(NetworkStateRepository::class, null, context.currentScope, null)
        )
}
