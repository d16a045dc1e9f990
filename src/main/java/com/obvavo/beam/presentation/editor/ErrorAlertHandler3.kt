/*
 * Forwards any throwable to the view's alert error handling as a function value.
 */
package com.obvavo.beam.presentation.editor

internal class ErrorAlertHandler3(private val view: EditorContract.View)
    : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        view.handleErrorAndShowAlert(throwable)
    }

}
