/*
 * Error callback that forwards each throwable to the view's alert handler.
 */
package com.obvavo.beam.presentation.editor

internal class AlertErrorHandler(private val receiver: EditorContract.View) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) = receiver.handleErrorAndShowAlert(p1)
}
