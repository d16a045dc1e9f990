/*
 * An RxJava action that does nothing, with one shared instance for reuse.
 */
package com.obvavo.beam.presentation.editor

import io.reactivex.functions.Action

internal class NoOpAction : Action {

    override fun run() {
        // No operation
    }

    companion object {
        val instance = NoOpAction()
    }

}
