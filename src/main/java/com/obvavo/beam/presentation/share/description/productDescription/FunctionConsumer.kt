/*
 * Wraps a lambda as an RxJava Consumer; accept calls it and ignores its result.
 */
package com.obvavo.beam.presentation.share.description.productDescription

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T: Any>(private val function: (T) -> Any): Consumer<T> {

    override fun accept(t: T) {
        function(t)
    }

}
