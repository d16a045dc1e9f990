/*
 * Builds an AssetsRepository for Koin from the asset cache, the Lottie animation parser, Firebase
 * Storage and the auth state repository, each looked up in the current scope. invoke forwards to
 * createAssetsRepository, which can also be called directly with a definition context.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.AssetsCache
import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.google.firebase.storage.FirebaseStorage
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AssetsRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, AssetsRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): AssetsRepository =
      createAssetsRepository(it, parameters)

  internal fun createAssetsRepository(it: DefinitionContext, parameters: DefinitionParameters): AssetsRepository {
    // The arguments are positional and must follow the constructor's parameter order. Whether the
    // cache and parser instances are shared with other repositories depends on how Koin has
    // registered those types.
    return AssetsRepository(
    it.koin.get(AssetsCache::class, null, it.currentScope, null),
    it.koin.get(LottieAnimationParser::class, null, it.currentScope, null),
    it.koin.get(FirebaseStorage::class, null, it.currentScope, null),
    it.koin.get(AuthStateRepository::class, null, it.currentScope, null),
    )
  }
}
