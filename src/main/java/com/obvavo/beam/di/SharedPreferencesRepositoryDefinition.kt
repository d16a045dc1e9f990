/*
 * Koin definition function that turns the scope's Context into a SharedPreferencesRepository. It
 * keeps no reference to the scope after it returns.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.data.SharedPreferencesRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for SharedPreferencesRepository. It is built only from the Context registered in
 * the current scope.
 */
internal class SharedPreferencesRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, SharedPreferencesRepository> {
    /**
     * Definition parameters are not read.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): SharedPreferencesRepository =
        SharedPreferencesRepository( scopeThis.let { scope -> scope.koin.get(Context::class, null, scope.currentScope, null) } )

    companion object {
        // One reusable instance, since the definition has no fields.
        val INSTANCE = SharedPreferencesRepositoryDefinition()
    }
}
