/*
 * Koin definition factory: invoking this object with a definition context returns a new
 * FacebookLoginRepository built with no injected dependencies.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.login.FacebookLoginRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FacebookLoginRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = FacebookLoginRepository()
}
