/*
 * Builds a PublishedBeamsRepository for Koin from Firebase Database, the auth state repository,
 * the assets repository and the Lottie parser. Each is looked up in the current scope, and invoke
 * forwards to createPublishedBeamsRepository.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.PublishedBeamsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object PublishedBeamsRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, PublishedBeamsRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): PublishedBeamsRepository =
      createPublishedBeamsRepository(it, parameters)

  internal fun createPublishedBeamsRepository(it: DefinitionContext, parameters: DefinitionParameters): PublishedBeamsRepository {
    // Resolving the AssetsRepository also resolves its own dependencies, so this definition needs
    // the asset cache, Storage, Context and parser definitions in place as well. The arguments
    // follow the constructor's parameter order.
    return PublishedBeamsRepository(
    it.koin.get(FirebaseDatabase::class, null, it.currentScope, null),
    it.koin.get(AuthStateRepository::class, null, it.currentScope, null),
    it.koin.get(AssetsRepository::class, null, it.currentScope, null),
    it.koin.get(LottieAnimationParser::class, null, it.currentScope, null),
    )
  }
}
