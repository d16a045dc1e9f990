/*
 * Koin definition that passes the Context lookup straight into the IntentShareRepository
 * constructor.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.IntentShareRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for IntentShareRepository. Its only dependency is the unqualified Context from
 * the current scope, and definition parameters are unused.
 */
internal class IntentShareRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, IntentShareRepository> {
    /**
     * If no Context is bound, this throws instead of building the repository.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): IntentShareRepository =
        IntentShareRepository( scopeThis.let { scope -> scope.koin.get(Context::class, null, scope.currentScope, null) } )

    companion object {
        // Holds no state, so one instance is reused for every resolution.
        val INSTANCE = IntentShareRepositoryDefinition()
    }
}
