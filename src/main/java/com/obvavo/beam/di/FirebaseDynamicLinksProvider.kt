/*
 * Gives Koin the FirebaseDynamicLinks instance of the default Firebase app. Because the SDK
 * returns its own shared object, repeated invocations yield that same instance.
 */
package com.obvavo.beam.di

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class FirebaseDynamicLinksProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> FirebaseDynamicLinks {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): FirebaseDynamicLinks {
        return FirebaseDynamicLinks.getInstance()
    }

    companion object {
        val instance: FirebaseDynamicLinksProvider = FirebaseDynamicLinksProvider()
    }
}
