/*
 * Error handler function that passes each throwable to view.handleErrorAndShowToast.
 */
package com.obvavo.beam.presentation.create.funnelList

internal class ErrorToastFunction(private val view: FunnelListContract.View) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        return view.handleErrorAndShowToast(p1)
    }
}
