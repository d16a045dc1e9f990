/*
 * Error consumer for the description load; the view handles the Throwable and shows a toast.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class DescriptionErrorToastFunction(private val view: ShareDetailsContract.View) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.handleErrorAndShowToast(error)
    }
}
