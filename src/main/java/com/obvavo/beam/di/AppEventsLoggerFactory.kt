/*
 * Builds a Facebook AppEventsLogger for a Koin definition, using the Context that the container
 * resolves.
 */
package com.obvavo.beam.di

import android.content.Context
import com.facebook.appevents.AppEventsLogger
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object AppEventsLoggerFactory {
    fun DefinitionContext.create(it: DefinitionParameters): AppEventsLogger = AppEventsLogger.newLogger(get<Context>())
}
