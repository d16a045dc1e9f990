/*
 * Turns WebView's script-evaluation and visual-state callbacks into Completables that never signal
 * an error. Both start their request on subscription and complete when the WebView calls back.
 */
package com.obvavo.beam.extensions

import android.webkit.WebView
import io.reactivex.Completable

/**
 * Completes once the page has run the script; its result is ignored. Must be subscribed on the
 * main thread.
 */
fun WebView.rxEvaluateJavascript(script: String): Completable = Completable.create { emitter ->
    evaluateJavascript(script) { emitter.onComplete() }
}

/**
 * Completes when the content drawn so far is ready to be shown on screen.
 */
fun WebView.rxPostVisualStateCallback(): Completable = Completable.create { emitter ->
    postVisualStateCallback(System.nanoTime(), object : WebView.VisualStateCallback() {
        override fun onComplete(requestId: Long) {
            // The request id is a timestamp and is not checked, because each callback object
            // belongs to its own request.
            emitter.onComplete()
        }
    })
}
