/*
 * Emits the token from a successful instance ID result to the Single, skipping emission once the
 * subscriber has disposed.
 */
package com.obvavo.beam.extensions

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult

import io.reactivex.SingleEmitter

internal class InstanceIdSuccessListener(private val emitter: SingleEmitter<String>) :
    OnSuccessListener<InstanceIdResult> {

    override fun onSuccess(it: InstanceIdResult) {
        if (!emitter.isDisposed)
            emitter.onSuccess(it.token)
    }
}
