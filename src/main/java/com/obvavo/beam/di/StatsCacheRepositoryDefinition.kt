/*
 * Creates a StatsCacheRepository through its no-argument constructor, so it neither resolves
 * anything from the scope nor reads parameters.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.stats.StatsCacheRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object StatsCacheRepositoryDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = StatsCacheRepository()
}
