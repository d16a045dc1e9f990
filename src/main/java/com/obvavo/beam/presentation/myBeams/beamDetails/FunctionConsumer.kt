package com.obvavo.beam.presentation.myBeams.beamDetails

import io.reactivex.functions.Consumer

/**
 * @description  Implementation of Consumer class with lambda
 */
private class FunctionConsumer(val function: (Any) -> Any) : Consumer<Any> {

    override fun accept(o: Any) {
        // The lambda's result is discarded; only its side effect matters.
        function.invoke(o)
    }
}
