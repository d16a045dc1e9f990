/*
 * Forwards any throwable to the view's silent error handling as a function value.
 */
package com.obvavo.beam.presentation.editor

internal class ErrorSilentHandler3(private val view: EditorContract.View)
    : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        view.handleErrorSilently(throwable)
    }

}
