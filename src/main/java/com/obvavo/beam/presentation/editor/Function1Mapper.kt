/*
 * Adapts a Kotlin one-argument function to an RxJava Function that returns its result.
 */
package com.obvavo.beam.presentation.editor

import io.reactivex.functions.Function

internal class Function1Mapper(private val function: (Any) -> Any) : Function<Any, Any> {
    override fun apply(t: Any) = function(t)
}
