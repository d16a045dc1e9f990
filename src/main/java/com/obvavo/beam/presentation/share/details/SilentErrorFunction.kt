/*
 * Error consumer that hands the Throwable to the view's silent error handler.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class SilentErrorFunction(private val view: ShareDetailsContract.View) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.handleErrorSilently(error)
    }
}
