/*
 * Bridges a Play Services Task<Void> to an RxJava Completable. assignOnTask registers one handler
 * as both the success and the failure listener, and the handler completes or errors the emitter
 * unless it is already disposed. The private constructor leaves assignOnTask as the only way to
 * create a handler.
 */
package com.obvavo.beam.extensions

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import io.reactivex.CompletableEmitter

internal class RxCompletableHandler private constructor(private val emitter: CompletableEmitter)
	: OnFailureListener, OnSuccessListener<Void> {

	override fun onSuccess(void: Void?) {
		if (emitter.isDisposed.not()) {
			emitter.onComplete()
		}
	}

	override fun onFailure(error: Exception) {
		if (emitter.isDisposed.not()) {
			emitter.onError(error)
		}
	}

	companion object {
		fun assignOnTask(observer: CompletableEmitter, task: Task<Void>) {
			val handler = RxCompletableHandler(observer)
			task.addOnSuccessListener(handler)
			task.addOnFailureListener(handler)
		}
	}
}
