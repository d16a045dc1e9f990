/*
 * Wraps a Kotlin lambda as an RxJava Consumer that forwards each value.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val handler: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) = handler(t)
}
