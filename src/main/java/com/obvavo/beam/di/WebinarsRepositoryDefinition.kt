/*
 * Koin definition factory: invoking this object returns a new WebinarsRepository constructed
 * without any injected dependencies.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.templates.WebinarsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object WebinarsRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = WebinarsRepository()
}
