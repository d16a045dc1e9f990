/*
 * Wraps a one-argument Kotlin function as an RxJava Consumer, forwarding each item unchanged.
 */
package com.obvavo.beam.presentation.route

import io.reactivex.functions.Consumer

internal class Function1Consumer(private val function: (Any?) -> Unit) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function(t)
    }
}
