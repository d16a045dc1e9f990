/*
 * Entry point for Facebook Graph calls as an Observable of JSON: without an access token it fails
 * at once with IntegrationProbablyDisconnectedException, otherwise the request runs on
 * subscription.
 */
package com.obvavo.beam.extensions

import android.os.Bundle

import com.facebook.AccessToken
import com.facebook.HttpMethod
import com.obvavo.beam.repositories.IntegrationProbablyDisconnectedException

import io.reactivex.Observable

import org.json.JSONObject

object GraphRequestRx {
    /**
     * The default access token is read when request is called, not when the Observable is
     * subscribed.
     */
    fun request(
        path: String,
        parameters: Bundle? = null,
        httpMethod: HttpMethod = HttpMethod.GET,
        accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
    ): Observable<JSONObject> {

        return if (accessToken == null) {
            Observable.error(IntegrationProbablyDisconnectedException())
        } else {
            Observable.create(GraphRequestSubscribe(accessToken, path, parameters, httpMethod))
        }
    }
}
