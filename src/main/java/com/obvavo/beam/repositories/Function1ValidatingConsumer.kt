/*
 * Passes each value to the wrapped lambda and drops its result, doing no other work in accept.
 */
package com.obvavo.beam.repositories

import io.reactivex.functions.Consumer

internal class Function1ValidatingConsumer(private val function: (Any?) -> Any) : Consumer<Any?> {
    override fun accept(value: Any?) {
        function(value)
    }
}
