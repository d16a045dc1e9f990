/*
 * Error consumer for saving to the phone; the view handles the Throwable and shows an alert.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class PhotoSaveErrorAlertFunction(private val view: ShareDetailsContract.View) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.handleErrorAndShowAlert(error)
    }
}
