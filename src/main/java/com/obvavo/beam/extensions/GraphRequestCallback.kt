/*
 * Delivers a Facebook Graph response to an Observable emitter: an error becomes onError with its
 * exception, otherwise the JSON body is emitted once followed by completion; a disposed emitter
 * receives nothing.
 */
package com.obvavo.beam.extensions

import com.facebook.GraphRequest
import com.facebook.GraphResponse

import io.reactivex.ObservableEmitter

import org.json.JSONObject

internal class GraphRequestCallback(private val emitter: ObservableEmitter<JSONObject>) :
    GraphRequest.Callback {

    override fun onCompleted(response: GraphResponse) {
        when {
            response.error != null ->
                if (!emitter.isDisposed) {
                    emitter.onError(response.error!!.exception!!)
                }

            else -> {
                if (!emitter.isDisposed) {
                    emitter.onNext(response.jsonObject!!)
                    emitter.onComplete()
                }
            }
        }
    }
}
