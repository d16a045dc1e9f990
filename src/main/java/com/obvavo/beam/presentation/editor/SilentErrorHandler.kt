/*
 * Error callback that hands each throwable to the view's silent error handler.
 */
package com.obvavo.beam.presentation.editor

internal class SilentErrorHandler(private val receiver: EditorContract.View) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) = receiver.handleErrorSilently(p1)
}
