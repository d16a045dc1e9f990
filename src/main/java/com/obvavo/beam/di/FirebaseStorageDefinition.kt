/*
 * Exposes Firebase Storage to Koin, so that the asset and badge repositories can look it up from
 * the container.
 */
package com.obvavo.beam.di

import com.google.firebase.storage.FirebaseStorage
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object FirebaseStorageDefinition : Function2<DefinitionContext, DefinitionParameters, FirebaseStorage> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): FirebaseStorage =
      createFirebaseStorage(it, parameters)

  internal fun createFirebaseStorage(it: DefinitionContext, parameters: DefinitionParameters): FirebaseStorage {
    // The no-argument getInstance returns the storage instance of the default FirebaseApp, which
    // must already be initialized.
    return FirebaseStorage.getInstance(
    )
  }
}
