/*
 * Builds a NotificationsScheduler for Koin, resolving its context, job scheduler, local settings
 * and Firebase config repositories from the container by type; parameters go unused.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.notifications.NotificationsScheduler
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object NotificationsSchedulerDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = NotificationsScheduler(
        context = scope.get(),
        jobScheduler = scope.get(),
        localSettingsRepository = scope.get(),
        firebaseConfigRepository = scope.get()
    )
}
