/*
 * Adapts a Kotlin function taking a Throwable into an RxJava Consumer<Throwable>, forwarding each
 * error unchanged.
 */
package com.obvavo.beam.presentation.debug

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val throwableConsumer: (Throwable) -> Unit) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        throwableConsumer.invoke(throwable)
    }
}
