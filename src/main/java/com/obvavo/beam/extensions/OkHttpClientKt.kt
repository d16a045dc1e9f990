/*
 * Wraps a blocking OkHttp call in a Single, so the request runs on whatever thread subscribes. Any
 * response is emitted whatever its status code, and thrown exceptions become errors unless the
 * subscriber has already disposed.
 */
package com.obvavo.beam.extensions

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import io.reactivex.Single
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

fun OkHttpClient.fetchFile(
		url: String,
		cacheControl: CacheControl? = null
): Single<Response> = Single.create<Response> { emitter ->
	try {
		val request = with(Request.Builder()) {
			url(url)
			cacheControl?.let { cacheControl(it) }
			build()
		}
		val response = FirebasePerfOkHttpClient.execute(newCall(request))
		if (!emitter.isDisposed) {
			emitter.onSuccess(response)
		}
	} catch (exception: Exception) {
		if (!emitter.isDisposed) {
			emitter.onError(exception)
		}
	}
}
