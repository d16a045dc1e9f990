/*
 * Koin definition factory: invoking this object returns a new GoogleLoginRepository built with no
 * injected dependencies.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.login.GoogleLoginRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object GoogleLoginRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = GoogleLoginRepository()
}
