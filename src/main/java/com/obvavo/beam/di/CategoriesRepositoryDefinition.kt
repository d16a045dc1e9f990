/*
 * Builds a CategoriesRepository for Koin from Firebase Database and the auth state repository,
 * both looked up in the current scope. invoke forwards to createCategoriesRepository, which holds
 * the actual construction.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.CategoriesRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object CategoriesRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, CategoriesRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): CategoriesRepository =
      createCategoriesRepository(it, parameters)

  internal fun createCategoriesRepository(it: DefinitionContext, parameters: DefinitionParameters): CategoriesRepository {
    // The database comes first and the auth state repository second. This order is the reverse of
    // the one the badges definition uses, so each definition must follow its own constructor's
    // parameter order.
    return CategoriesRepository(
    it.koin.get(FirebaseDatabase::class, null, it.currentScope, null),
    it.koin.get(AuthStateRepository::class, null, it.currentScope, null),
    )
  }
}
