/*
 * Bridges a finished short-link Task to a Single emitter: success emits the task result, failure
 * emits the task's exception, and nothing is emitted once the subscriber has disposed.
 */
package com.obvavo.beam.extensions

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.ShortDynamicLink

import io.reactivex.SingleEmitter

internal class DynamicLinkCompleteListener(private val emitter: SingleEmitter<ShortDynamicLink>) :
    OnCompleteListener<ShortDynamicLink> {

    override fun onComplete(it: Task<ShortDynamicLink>) {
        if (!emitter.isDisposed) {
            if (it.isSuccessful)
                emitter.onSuccess(it.result!!)
            else
                emitter.onError(it.exception!!)
        }
    }
}
