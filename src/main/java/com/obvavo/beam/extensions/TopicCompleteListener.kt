/*
 * Completes or fails a Completable from a finished topic subscription Task, using the task's
 * exception on failure and doing nothing once the emitter is disposed.
 */
package com.obvavo.beam.extensions

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import io.reactivex.CompletableEmitter

internal class TopicCompleteListener(private val emitter: CompletableEmitter) :
    OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
        if (!emitter.isDisposed) {
            if (it.isSuccessful)
                emitter.onComplete()
            else
                emitter.onError(it.exception!!)
        }
    }
}
