/*
 * Builds an AppInvitesRepository for the Koin container by looking up its four dependencies
 * (dynamic links, the config repository, the error handler and an Android Context) in the current
 * scope. Koin calls invoke, which only forwards to createAppInvitesRepository.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.AppInvitesRepository
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AppInvitesRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, AppInvitesRepository> {
  override fun invoke(it: DefinitionContext, parameters: DefinitionParameters): AppInvitesRepository =
      createAppInvitesRepository(it, parameters)

  internal fun createAppInvitesRepository(it: DefinitionContext, parameters: DefinitionParameters): AppInvitesRepository {
    // The arguments are positional, so the lookups must stay in the constructor's parameter order.
    // Each get uses no qualifier and no parameters, and Koin throws if a type has no registered
    // definition.
    return AppInvitesRepository(
    it.koin.get(FirebaseDynamicLinks::class, null, it.currentScope, null),
    it.koin.get(FirebaseConfigRepository::class, null, it.currentScope, null),
    it.koin.get(ErrorHandlerRepository::class, null, it.currentScope, null),
    it.koin.get(Context::class, null, it.currentScope, null),
    )
  }
}
