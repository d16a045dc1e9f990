/*
 * Forwards every received throwable to the view's handleErrorAndShowToast method.
 */
package com.obvavo.beam.presentation.create.funnelList

internal class AlertErrorFunction(val view: FunnelListContract.View) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        return view.handleErrorAndShowToast(p1)
    }
}
