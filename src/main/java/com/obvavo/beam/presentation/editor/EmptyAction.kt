/*
 * An RxJava Action that does nothing when run, for ignoring completion.
 */
package com.obvavo.beam.presentation.editor

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
    }
}
