/*
 * Forwards any throwable to the view's toast error handling as a function value.
 */
package com.obvavo.beam.presentation.editor

internal class ErrorToastHandler4(private val view: EditorContract.View)
    : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        view.handleErrorAndShowToast(throwable)
    }

}
