/*
 * Adapts a Kotlin function to RxJava's Consumer so method references can be passed straight to
 * subscribe.
 */
package com.obvavo.beam.presentation.editor.imageElement.imageSelectPage

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {

    override fun accept(t: T) {
        function(t)
    }

}
