/*
 * Gives Koin a way to build TemplateStatsRepository around the FirebaseDatabase binding.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.templates.TemplateStatsRepository
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for TemplateStatsRepository. It needs just the FirebaseDatabase, resolved
 * unqualified from the current scope. Definition parameters are ignored.
 */
internal class TemplateStatsRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, TemplateStatsRepository> {
    /**
     * Fails with Koin's lookup error if FirebaseDatabase has no unqualified binding reachable from
     * the current scope.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): TemplateStatsRepository =
        TemplateStatsRepository( scopeThis.let { scope -> scope.koin.get(FirebaseDatabase::class, null, scope.currentScope, null) } )

    companion object {
        // No fields, so one instance is shared.
        val INSTANCE = TemplateStatsRepositoryDefinition()
    }
}
