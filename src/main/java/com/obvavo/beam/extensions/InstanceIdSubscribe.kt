/*
 * On each subscription, asks the default FirebaseInstanceId for its instance ID and attaches
 * success and failure listeners that end the Single with the token or the error.
 */
package com.obvavo.beam.extensions

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

internal object InstanceIdSubscribe : SingleOnSubscribe<String> {
    override fun subscribe(emitter: SingleEmitter<String>) {
        FirebaseInstanceId.getInstance().run {
            instanceId
                .addOnSuccessListener(InstanceIdSuccessListener(emitter))
                .addOnFailureListener(InstanceIdFailureListener(emitter))
        }
    }
}
