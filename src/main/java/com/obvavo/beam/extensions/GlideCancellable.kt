/*
 * Cancels the Glide target when the Rx subscription is disposed.
 */
package com.obvavo.beam.extensions

import io.reactivex.functions.Cancellable

internal class GlideCancellable(private val target: GlideBitmapTarget) : Cancellable {
    override fun cancel() {
        target.cancel()
    }
}
