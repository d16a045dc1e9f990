/*
 * Error consumer for the share-click settings read; the view handles it and shows a toast.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class SaveErrorToastFunction(private val view: ShareDetailsContract.View) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.handleErrorAndShowToast(error)
    }
}
