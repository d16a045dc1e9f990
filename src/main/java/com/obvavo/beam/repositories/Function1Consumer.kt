/*
 * Wraps a one-argument lambda as an RxJava Consumer and ignores the lambda's return value.
 */
package com.obvavo.beam.repositories

import io.reactivex.functions.Consumer

internal class Function1Consumer(private val function: (Any?) -> Any) : Consumer<Any?> {
    override fun accept(value: Any?) {
        function(value)
    }
}
