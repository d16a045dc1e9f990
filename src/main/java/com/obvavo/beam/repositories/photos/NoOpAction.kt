/*
 * An Rx Action that does nothing, used as a completion callback when no follow-up is needed.
 */
package com.obvavo.beam.repositories.photos

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {}
}
