/*
 * Exposes the Firebase SDK's FirebaseMessaging instance to Koin. The companion holds the only
 * instance of this function-typed provider, since its constructor is private.
 */
package com.obvavo.beam.di

import com.google.firebase.messaging.FirebaseMessaging
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class FirebaseMessagingProvider private constructor() :
        (DefinitionContext, DefinitionParameters) -> FirebaseMessaging {

    override fun invoke(definitionContext: DefinitionContext, definitionParameters: DefinitionParameters): FirebaseMessaging {
        return FirebaseMessaging.getInstance()
    }

    companion object {
        val instance: FirebaseMessagingProvider = FirebaseMessagingProvider()
    }
}
