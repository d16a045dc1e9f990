/*
 * Builds an AlternativeTemplatesRepository for Koin, resolving all five constructor collaborators
 * from the container by type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.templates.AlternativeTemplatesRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AlternativeTemplatesRepositoryDefinition {
    /**
     * Parameters are ignored; each dependency must already be registered, or resolution fails.
     */
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = AlternativeTemplatesRepository(
        context = scope.get(),
        beamListRepository = scope.get(),
        assetsRepository = scope.get(),
        jsonParser = scope.get(),
        animationBadgeRepository = scope.get()
    )
}
