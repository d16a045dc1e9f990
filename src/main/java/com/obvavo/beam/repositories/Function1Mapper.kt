/*
 * Adapts a one-argument lambda to an RxJava Function whose result is the lambda's return value.
 */
package com.obvavo.beam.repositories

import io.reactivex.functions.Function

internal class Function1Mapper(private val function: (Any?) -> Any) : Function<Any, Any> {
    override fun apply(value: Any): Any {
        return function(value)
    }
}
