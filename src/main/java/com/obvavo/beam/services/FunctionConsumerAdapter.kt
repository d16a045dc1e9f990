/*
 * Adapts a Kotlin error callback into an RxJava Consumer for subscribe error handlers.
 */
package com.obvavo.beam.services

import io.reactivex.functions.Consumer

internal open class FunctionConsumerAdapter(private val callback: (Throwable) -> Unit) : Consumer<Throwable> {

    override fun accept(error: Throwable) = callback(error)
}
