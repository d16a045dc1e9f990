/*
 * Builds the NotificationsRepository from eight bindings taken from the calling scope. Each is
 * fetched with its class, no qualifier and no parameters, so only the default binding of each type
 * fits. Lookups run left to right and may build their targets on the spot, so a lookup that throws
 * stops the chain and no repository is made. AuthStateRepository is also a dependency of
 * SubscriptionRepository, so the two share one instance when it is bound as a single.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.SharedPreferencesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.notifications.NotificationChannelsRepository
import com.obvavo.beam.repositories.notifications.NotificationsRepository
import com.obvavo.beam.repositories.notifications.NotificationsScheduler
import com.google.firebase.messaging.FirebaseMessaging
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for NotificationsRepository. Arguments are positional, so they must stay in
 * constructor order: preferences, user settings, subscription, remote config, messaging, channels,
 * scheduler, auth state.
 */
internal class NotificationsRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, NotificationsRepository> {
    /**
     * Resolving SubscriptionRepository pulls in its own dependencies first, so a failure there
     * surfaces here. All lookups are unqualified, use the current scope and ignore definition
     * parameters.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): NotificationsRepository =
        NotificationsRepository( scopeThis.let { scope -> scope.koin.get(SharedPreferencesRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(UserSettingsRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(SubscriptionRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(FirebaseConfigRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(FirebaseMessaging::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(NotificationChannelsRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(NotificationsScheduler::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(AuthStateRepository::class, null, scope.currentScope, null) } )

    companion object {
        // Stateless shared instance; the work happens only when invoke is called.
        val INSTANCE = NotificationsRepositoryDefinition()
    }
}
