/*
 * Builds an ImageCacheRepository for Koin, pulling its context, memory cache, assets file and
 * local data repositories from the container; the parameters are not read.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.caches.ImageCacheRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object ImageCacheRepositoryDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = ImageCacheRepository(
        context = scope.get(),
        memoryCacheRepository = scope.get(),
        assetsFileRepository = scope.get(),
        localDataRepository = scope.get()
    )
}
