/*
 * Turns Retrofit calls into RxJava types by enqueueing a clone of the call and relaying its
 * callback to the emitter. Disposing the subscription cancels that clone.
 */
package com.obvavo.beam.extensions

import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

fun <T:Any> Call<T>.executeAsync(): Single<T> {
    return Single.create { emitter ->
        val cloned = clone()

        cloned.enqueue(object:Callback<T> {
            override fun onFailure(call:Call<T>, t:Throwable) {
                if (emitter.isDisposed) return
                emitter.onError(t)
            }

            override fun onResponse(call:Call<T>, response:Response<T>) {
                if (emitter.isDisposed) return
                if (response.isSuccessful) {
                    emitter.onSuccess(response.body()!!)
                } else {
                    // Non-2xx responses become HttpException, which keeps the response so callers
                    // can read its status code and error body.
                    emitter.onError(HttpException(response))
                }
            }

        })

        // the clone is the call actually running
        emitter.setCancellable {
            cloned.cancel()
        }
    }
}

/**
 * Works like executeAsync but discards the body, so it also suits calls whose successful response
 * has no body.
 */
fun <T> Call<T>.executeAsyncCompletable(): Completable {
    return Completable.create { emitter ->
        val cloned = clone()

        cloned.enqueue(object:Callback<T> {
            override fun onFailure(call:Call<T>, t:Throwable) {
                if (emitter.isDisposed) return
                emitter.onError(t)
            }

            override fun onResponse(call:Call<T>, response:Response<T>) {
                if (emitter.isDisposed) return
                if (response.isSuccessful) {
                    emitter.onComplete()
                } else {
                    emitter.onError(HttpException(response))
                }
            }

        })

        // the clone is the call actually running
        emitter.setCancellable {
            cloned.cancel()
        }
    }
}
