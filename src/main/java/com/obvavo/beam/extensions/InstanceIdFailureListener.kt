/*
 * Passes an instance ID lookup failure to the Single emitter, unless the subscriber has already
 * disposed.
 */
package com.obvavo.beam.extensions

import com.google.android.gms.tasks.OnFailureListener

import io.reactivex.SingleEmitter

internal class InstanceIdFailureListener(private val emitter: SingleEmitter<String>) :
    OnFailureListener {

    override fun onFailure(it: Exception) {
        if (!emitter.isDisposed)
            emitter.onError(it)
    }
}
