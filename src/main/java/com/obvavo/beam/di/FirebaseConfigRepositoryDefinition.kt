/*
 * Supplies a FirebaseConfigRepository to Koin. The constructor takes no arguments, so nothing is
 * looked up, and each call to invoke or createFirebaseConfigRepository makes a new object.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.FirebaseConfigRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object FirebaseConfigRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, FirebaseConfigRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): FirebaseConfigRepository =
      createFirebaseConfigRepository(it, parameters)

  internal fun createFirebaseConfigRepository(it: DefinitionContext, parameters: DefinitionParameters): FirebaseConfigRepository {
    // Whether Koin reuses this instance or builds one per request depends on how the definition is
    // registered.
    return FirebaseConfigRepository(
    )
  }
}
