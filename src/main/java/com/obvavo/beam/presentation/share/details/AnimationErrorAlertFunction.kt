/*
 * Passes an animation error to the view, which handles it, shows an alert and goes back.
 */
package com.obvavo.beam.presentation.share.details

import io.reactivex.functions.Consumer

class AnimationErrorAlertFunction(private val view: ShareDetailsContract.View) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.handleErrorAndShowAlertAndBack(error)
    }
}
