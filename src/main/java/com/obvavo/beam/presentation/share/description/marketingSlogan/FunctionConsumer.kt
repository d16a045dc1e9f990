/*
 * Adapts a Kotlin function to an RxJava Consumer and throws away the function's return value.
 */
package com.obvavo.beam.presentation.share.description.marketingSlogan

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T: Any>(private val function: (T) -> Any): Consumer<T> {

    override fun accept(t: T) {
        function(t)
    }

}
