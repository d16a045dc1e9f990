/*
 * Error consumer that hands the Throwable to the view to handle and show as a toast.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class BeamErrorToastFunction(private val view: ShareDetailsContract.View) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.handleErrorAndShowToast(error)
    }
}
