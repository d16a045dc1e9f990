/*
 * Error callback that forwards each throwable to the view's handleErrorAndShowAlertAndBack.
 */
package com.obvavo.beam.presentation.editor

internal class AlertAndBackErrorHandler(private val receiver: EditorContract.View) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) = receiver.handleErrorAndShowAlertAndBack(p1)
}
