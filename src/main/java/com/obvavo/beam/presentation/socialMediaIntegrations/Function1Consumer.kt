/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer, ignoring its result.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import io.reactivex.functions.Consumer

internal class Function1Consumer(private val function: (Any?) -> Any) : Consumer<Any> {
    override fun accept(t: Any?) {
        function(t)
    }
}
