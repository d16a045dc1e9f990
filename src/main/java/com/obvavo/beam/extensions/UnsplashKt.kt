/*
 * Wraps two callback calls of the Unsplash client as Singles. The request starts on subscription,
 * and the first callback settles the Single. An error string becomes a plain Exception with that
 * message. tryOnError keeps an error that arrives after disposal from reaching RxJava's global
 * error handler.
 */
package com.obvavo.beam.extensions

import com.kc.unsplash.Unsplash
import com.kc.unsplash.models.SearchResults
import io.reactivex.Single

fun Unsplash.rxSearchPhotos(query: String, page: Int, perPage: Int): Single<SearchResults> =
        Single.create { emitter ->
            searchPhotos(query, page, perPage, object : Unsplash.OnSearchCompleteListener {
                override fun onComplete(results: SearchResults) = emitter.onSuccess(results)

                override fun onError(error: String) {
                    emitter.tryOnError(Exception(error))
                }
            })
        }

fun Unsplash.rxGetPhotoDownloadLink(id: String): Single<String> = Single.create { emitter ->
    getPhotoDownloadLink(id, object : Unsplash.OnLinkLoadedListener {
        override fun onComplete(downloadLink: String) = emitter.onSuccess(downloadLink)

        override fun onError(error: String) {
            emitter.tryOnError(Exception(error))
        }
    })
}
