/*
 * Koin factory that builds a TwitterShareRepository, resolving the twitterRepository and
 * recordFilesRepository it depends on from the definition context by declared type.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.share.TwitterShareRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object TwitterShareRepositoryDefinition {
    operator fun invoke(ctx: DefinitionContext, params: DefinitionParameters)
            = TwitterShareRepository(
        twitterRepository = ctx.get(),
        recordFilesRepository = ctx.get()
    )
}
