/*
 * Holds the Graph request arguments and, on each subscription, builds a GraphRequest from them and
 * starts it asynchronously, so every subscriber triggers its own network call; results arrive
 * through GraphRequestCallback.
 */
package com.obvavo.beam.extensions

import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.HttpMethod

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

internal class GraphRequestSubscribe(
    private val accessToken: AccessToken,
    private val path: String,
    private val parameters: Bundle?,
    private val httpMethod: HttpMethod
) : ObservableOnSubscribe<JSONObject> {

    override fun subscribe(emitter: ObservableEmitter<JSONObject>) {
        GraphRequest(accessToken, path, parameters, httpMethod, GraphRequestCallback(emitter))
            .executeAsync()
    }
}
