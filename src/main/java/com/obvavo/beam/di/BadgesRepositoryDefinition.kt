/*
 * Assembles a BadgesRepository for Koin from six dependencies looked up in the current scope: auth
 * state, Firebase Storage, local settings, Firebase Database, user settings and subscriptions.
 * invoke only forwards to createBadgesRepository, so any change to construction belongs there.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object BadgesRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, BadgesRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): BadgesRepository =
      createBadgesRepository(it, parameters)

  internal fun createBadgesRepository(it: DefinitionContext, parameters: DefinitionParameters): BadgesRepository {
    // The six lookups are positional and must match the constructor's parameter order. Reordering
    // two arguments of different types breaks compilation, but two parameters of the same type
    // would be swapped without warning. A missing definition for any of the six makes Koin throw
    // before the repository is created.
    return BadgesRepository(
    it.koin.get(AuthStateRepository::class, null, it.currentScope, null),
    it.koin.get(FirebaseStorage::class, null, it.currentScope, null),
    it.koin.get(LocalSettingsRepository::class, null, it.currentScope, null),
    it.koin.get(FirebaseDatabase::class, null, it.currentScope, null),
    it.koin.get(UserSettingsRepository::class, null, it.currentScope, null),
    it.koin.get(SubscriptionRepository::class, null, it.currentScope, null),
    )
  }
}
