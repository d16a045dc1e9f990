/*
 * Supplies the platform NotificationManager to Koin, fetched as a system service from the Context
 * already registered in the container.
 */
package com.obvavo.beam.di

import android.app.NotificationManager
import android.content.Context
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object NotificationManagerDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = scope.get<Context>()
        .getSystemService(NotificationManager::class.java)
}
