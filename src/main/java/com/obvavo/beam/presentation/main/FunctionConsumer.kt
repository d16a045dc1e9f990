/*
 * Wraps a Kotlin function as an RxJava Consumer and ignores whatever the function returns.
 */
package com.obvavo.beam.presentation.main

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any?) -> Any) : Consumer<Any> {
    override fun accept(t: Any?) {
        function(t)
    }
}
