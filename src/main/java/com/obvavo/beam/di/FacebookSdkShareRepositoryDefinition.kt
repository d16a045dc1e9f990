/*
 * Koin factory that builds a FacebookSdkShareRepository, resolving its recordFilesRepository from
 * the definition context by the constructor parameter's declared type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.share.FacebookSdkShareRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object FacebookSdkShareRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = FacebookSdkShareRepository(
        recordFilesRepository = ctx.get()
    )
}
