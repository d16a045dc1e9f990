/*
 * Error callback that hands each throwable to the view's toast error handler.
 */
package com.obvavo.beam.presentation.editor

internal class ToastErrorHandler(private val receiver: EditorContract.View) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) = receiver.handleErrorAndShowToast(p1)
}
