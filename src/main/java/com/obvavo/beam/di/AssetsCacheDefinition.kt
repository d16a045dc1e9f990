/*
 * Supplies an AssetsCache to Koin. invoke forwards to createAssetsCache, which looks up an Android
 * Context in the current scope and passes it to the constructor.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.database.AssetsCache
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AssetsCacheDefinition : Function2<DefinitionContext, DefinitionParameters, AssetsCache> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): AssetsCache =
      createAssetsCache(it, parameters)

  internal fun createAssetsCache(it: DefinitionContext, parameters: DefinitionParameters): AssetsCache {
    // If no Context definition is registered, this lookup fails and no cache is built.
    return AssetsCache(
    it.koin.get(Context::class, null, it.currentScope, null),
    )
  }
}
