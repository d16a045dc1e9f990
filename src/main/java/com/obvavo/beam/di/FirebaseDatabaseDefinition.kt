/*
 * Exposes the Firebase Realtime Database entry point to Koin, so that repositories can look it up
 * instead of calling the static accessor themselves.
 */
package com.obvavo.beam.di

import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object FirebaseDatabaseDefinition : Function2<DefinitionContext, DefinitionParameters, FirebaseDatabase> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): FirebaseDatabase =
      createFirebaseDatabase(it, parameters)

  internal fun createFirebaseDatabase(it: DefinitionContext, parameters: DefinitionParameters): FirebaseDatabase {
    // The no-argument getInstance returns the database bound to the default FirebaseApp, so the
    // app must be initialized before this runs.
    return FirebaseDatabase.getInstance(
    )
  }
}
