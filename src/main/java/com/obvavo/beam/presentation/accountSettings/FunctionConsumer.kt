/*
 * Adapts a Kotlin function to an RxJava Consumer by calling it on each item and ignoring its
 * result.
 */
package com.obvavo.beam.presentation.accountSettings

import io.reactivex.functions.Consumer

internal class FunctionConsumer(private val function: (Any) -> Any) : Consumer<Any> {
  override fun accept(o: Any) {
    function.invoke(o)
  }
}
