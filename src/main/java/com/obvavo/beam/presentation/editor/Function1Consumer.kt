/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer, discarding the function's result.
 */
package com.obvavo.beam.presentation.editor

import io.reactivex.functions.Consumer

internal class Function1Consumer(private val function: (Any) -> Any) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
