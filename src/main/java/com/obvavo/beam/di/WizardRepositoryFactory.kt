/*
 * Assembles a WizardRepository for Koin from the Android Context, the BeamListRepository and the
 * AssetsRepository, each resolved from the container.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.templates.WizardRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object WizardRepositoryFactory {
    /**
     * Being an extension on DefinitionContext, this function can only be called with a Koin
     * definition context as its receiver.
     */
    fun DefinitionContext.create(it: DefinitionParameters): WizardRepository = WizardRepository(
        context = get<Context>(),
        beamListRepository = get<BeamListRepository>(),
        assetsRepository = get<AssetsRepository>()
    )
}
