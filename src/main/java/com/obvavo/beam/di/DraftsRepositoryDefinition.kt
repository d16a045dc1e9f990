/*
 * Wires DraftsRepository into Koin. Each run fetches the assets repository, the Lottie parser, the
 * Firebase database and the auth state from the calling scope and hands them to the constructor. A
 * lookup may build its dependency and that dependency's own graph on the spot. The first lookup
 * that finds no definition stops construction before the later lookups run.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.database.AssetsRepository
import com.obvavo.beam.repositories.database.DraftsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.bodymovin.LottieAnimationParser
import com.google.firebase.database.FirebaseDatabase
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for DraftsRepository. It takes AssetsRepository, LottieAnimationParser,
 * FirebaseDatabase and AuthStateRepository, passed positionally in that order.
 */
internal class DraftsRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, DraftsRepository> {
    /**
     * Lookups run left to right, so AssetsRepository is resolved first. Each lookup is
     * unqualified, uses the current scope and ignores definition parameters.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): DraftsRepository =
        DraftsRepository( scopeThis.let { scope -> scope.koin.get(AssetsRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(LottieAnimationParser::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(FirebaseDatabase::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(AuthStateRepository::class, null, scope.currentScope, null) } )

    companion object {
        // Shared and stateless; it keeps no reference to the scope it was called with.
        val INSTANCE = DraftsRepositoryDefinition()
    }
}
