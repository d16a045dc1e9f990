/*
 * Wraps a Kotlin function as an RxJava Consumer that forwards each accepted value to it.
 */
package com.obvavo.beam.repositories.photos

import io.reactivex.functions.Consumer

private class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function.invoke(t)
    }
}
