/*
 * Creates an AuthStateRepository for Koin. It looks up the FirebaseAuth instance in the current
 * scope and hands it to the constructor, with invoke forwarding to createAuthStateRepository.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.auth.FirebaseAuth
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AuthStateRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, AuthStateRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): AuthStateRepository =
      createAuthStateRepository(it, parameters)

  internal fun createAuthStateRepository(it: DefinitionContext, parameters: DefinitionParameters): AuthStateRepository {
    // The lookup has no qualifier, so it picks the single unqualified FirebaseAuth definition.
    return AuthStateRepository(
    it.koin.get(FirebaseAuth::class, null, it.currentScope, null),
    )
  }
}
