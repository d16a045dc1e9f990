/*
 * Exposes BeamModule.createCallbackManager to Koin as a definition; neither the scope nor the
 * parameters are used.
 */
package com.obvavo.beam.di

import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object CallbackManagerDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = BeamModule.createCallbackManager()
}
