package com.obvavo.beam.di

import androidx.core.app.NotificationManagerCompat
import com.obvavo.beam.repositories.notifications.NotificationChannelsRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object NotificationChannelsRepositoryDefinition {
    /**
     * notificationManagerCompat wraps the resolved Context directly rather than coming from the
     * container; notificationManager is container-provided.
     */
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = NotificationChannelsRepository(
        context = scope.get(),
        notificationManager = scope.get(),
        notificationManagerCompat = NotificationManagerCompat.from(scope.get())
    )
}
