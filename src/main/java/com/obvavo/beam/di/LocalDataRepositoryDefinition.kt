/*
 * Creates a LocalDataRepository for Koin by looking up an Android Context in the current scope.
 * invoke forwards to createLocalDataRepository, which passes that Context as the constructor's
 * only argument.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.data.LocalDataRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object LocalDataRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, LocalDataRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): LocalDataRepository =
      createLocalDataRepository(it, parameters)

  internal fun createLocalDataRepository(it: DefinitionContext, parameters: DefinitionParameters): LocalDataRepository {
    // Which Context is returned depends on the Context definition that Koin has registered.
    return LocalDataRepository(
    it.koin.get(Context::class, null, it.currentScope, null),
    )
  }
}
