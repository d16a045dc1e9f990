/*
 * Supplies the platform JobScheduler to Koin by asking the container-provided Context for that
 * system service, so a Context must be registered first.
 */
package com.obvavo.beam.di

import android.app.job.JobScheduler
import android.content.Context
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object JobSchedulerDefinition {
    fun create(scope: DefinitionContext, parameters: DefinitionParameters) = scope.get<Context>()
            .getSystemService(JobScheduler::class.java)
}
