/*
 * Registers how to build a GrFunnelWizardRepository from the category and beam-list database
 * repositories.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.database.CategoriesRepository
import com.obvavo.beam.repositories.templates.GrFunnelWizardRepository
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class GrFunnelWizardRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, GrFunnelWizardRepository> {
    /**
     * Each call yields a new repository, built from whatever instances the context returns for
     * those two types, in constructor order.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): GrFunnelWizardRepository =
            GrFunnelWizardRepository(
                definitionContext.get<CategoriesRepository>(),
                definitionContext.get<BeamListRepository>()
            )

    companion object {
        val instance = GrFunnelWizardRepositoryDefinition()
    }
}
