/*
 * Wraps a Kotlin (Throwable) -> Unit handler as an RxJava error Consumer.
 */
package com.obvavo.beam.presentation.create.funnelList

import io.reactivex.functions.Consumer

internal class ActionConsumer(private val action: (Throwable) -> Unit) : Consumer<Throwable> {
    override fun accept(p1: Throwable) {
        return action.invoke(p1)
    }
}
