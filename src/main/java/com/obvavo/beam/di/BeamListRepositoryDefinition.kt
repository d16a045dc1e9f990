/*
 * Supplies Koin with a BeamListRepository wired to the AuthStateRepository and FirebaseDatabase
 * found in the scope that asked for it. Both lookups pass no qualifier and no parameters, so only
 * the default binding of each type can fill them.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.BeamListRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for BeamListRepository. AuthStateRepository is resolved before FirebaseDatabase,
 * matching the constructor's positional order.
 */
internal class BeamListRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, BeamListRepository> {
    /**
     * Runs on every resolution Koin makes of this definition; if a lookup fails, the error
     * propagates and no repository is built.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): BeamListRepository =
        BeamListRepository( scopeThis.let { scope -> scope.koin.get(AuthStateRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(FirebaseDatabase::class, null, scope.currentScope, null) } )

    /**
     * Stateless, so this one instance is reused for every resolution.
     */
    companion object {
        val INSTANCE = BeamListRepositoryDefinition()
    }
}
