/*
 * Hands Koin the FirebaseAuth of the default Firebase app, as returned by the SDK, through the
 * single function instance kept in the companion.
 */
package com.obvavo.beam.di

import com.google.firebase.auth.FirebaseAuth
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class FirebaseAuthProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> FirebaseAuth {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): FirebaseAuth {
        return FirebaseAuth.getInstance()
    }

    companion object {
        val instance: FirebaseAuthProvider = FirebaseAuthProvider()
    }
}
