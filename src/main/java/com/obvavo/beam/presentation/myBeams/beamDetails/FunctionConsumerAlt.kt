package com.obvavo.beam.presentation.myBeams.beamDetails

import io.reactivex.functions.Consumer

/**
 * Description: Consumer that passes each received value to a lambda
 */
private class FunctionConsumerAlt(val function: (Any) -> Any) : Consumer<Any> {

    override fun accept(o: Any) {
        // Whatever the lambda returns is ignored, since accept returns nothing.
        function.invoke(o)
    }
}
