/*
 * Forwards any throwable to the view's alert-and-back error handling as a function value.
 */
package com.obvavo.beam.presentation.editor

internal class ErrorAlertAndBackHandler(private val view: EditorContract.View)
    : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        view.handleErrorAndShowAlertAndBack(throwable)
    }

}
