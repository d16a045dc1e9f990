/*
 * Completion callback that ignores completion, for use where only errors matter.
 */
package com.obvavo.beam.repositories.etsy

import io.reactivex.functions.Action

internal object NoOpAction : Action {

    override fun run() {
        //no-op
    }

}
