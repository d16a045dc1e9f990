/*
 * Lets Koin create GraphApiFbShareRepository, passing the Context first and the
 * RecordFilesRepository second, as the constructor expects. The two types differ, so swapping them
 * would not compile.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.repositories.share.GraphApiFbShareRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition that builds a GraphApiFbShareRepository from the Context and
 * RecordFilesRepository resolved in the requesting scope.
 */
internal class GraphApiFbShareRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, GraphApiFbShareRepository> {
    /**
     * Lookups pass no qualifier and no parameters, so each gets the default binding of its type;
     * parameters from the caller are dropped.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): GraphApiFbShareRepository =
        GraphApiFbShareRepository( scopeThis.let { scope -> scope.koin.get(Context::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(RecordFilesRepository::class, null, scope.currentScope, null) } )

    companion object {
        // Holds no state, so one shared instance serves every resolution.
        val INSTANCE = GraphApiFbShareRepositoryDefinition()
    }
}
