/*
 * Action whose run does nothing, for completions that need no reaction.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Action

object NoOpAction : Action {
    override fun run() {
    }
}
