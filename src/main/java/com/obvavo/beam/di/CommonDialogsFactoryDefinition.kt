/*
 * Koin definition for CommonDialogsFactory; each call returns a new instance, and whether that
 * instance is cached depends on how the module registers it.
 */
package com.obvavo.beam.di

import com.obvavo.beam.tools.CommonDialogsFactory
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * CommonDialogsFactory takes no dependencies, so neither the scope nor the definition parameters
 * are read here.
 */
internal class CommonDialogsFactoryDefinition : Function2<DefinitionContext, DefinitionParameters, CommonDialogsFactory> {
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): CommonDialogsFactory =
        CommonDialogsFactory()

    companion object {
        // Stateless, so one instance serves every resolution.
        val INSTANCE = CommonDialogsFactoryDefinition()
    }
}
