/*
 * Builds an AnimationColorRepository by asking Koin for its two dependencies each time this
 * definition runs. Each koin.get passes the class, no qualifier, the calling scope and no
 * parameters, and throws if no definition matches. That stops construction.
 */
package com.obvavo.beam.di

import android.content.Context
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationColorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

/**
 * Koin definition for AnimationColorRepository. ActiveAnimationRepository is resolved before
 * Context, following the constructor's argument order.
 */
internal class AnimationColorRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, AnimationColorRepository> {
    /**
     * Definition parameters are ignored. Both dependencies come unqualified from the current
     * scope.
     */
    override operator fun invoke(
        scopeThis: DefinitionContext,
        it: DefinitionParameters
    ): AnimationColorRepository =
        AnimationColorRepository( scopeThis.let { scope -> scope.koin.get(ActiveAnimationRepository::class, null, scope.currentScope, null) }, scopeThis.let { scope -> scope.koin.get(Context::class, null, scope.currentScope, null) } )

    companion object {
        // The definition holds no state, so this single instance can serve every resolution.
        val INSTANCE = AnimationColorRepositoryDefinition()
    }
}
