/*
 * Wraps an Unsplash client created from a client id in remote configuration. It exposes photo
 * search as a Single, sends a download-stats ping whose result is ignored, and saves a bitmap as a
 * PNG file supplied by the local data repository.
 */
package com.obvavo.beam.repositories.unsplash

import android.graphics.Bitmap
import com.obvavo.beam.extensions.rxGetPhotoDownloadLink
import com.obvavo.beam.extensions.rxSearchPhotos
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.kc.unsplash.Unsplash
import com.kc.unsplash.models.SearchResults
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class UnsplashRepository(
    private val localDataRepository: LocalDataRepository,
    private val configRepository: FirebaseConfigRepository
) {

    /**
     * The client is created on the first search or stats call, so the client id is read from
     * configuration then, not when this class is constructed.
     */
    private val unsplash: Unsplash by lazy {
        Unsplash(configRepository.unsplashClientId)
    }

    fun search(query: String, page: Int = 1, perPage: Int = 50): Single<SearchResults> = unsplash.rxSearchPhotos(query, page, perPage)

    /**
     * Both callbacks are empty, so the response and any error are dropped.
     */
    fun sendDownloadStatsToUnsplash(id: String): Disposable = unsplash.rxGetPhotoDownloadLink(id)
        .subscribe({}, {})

    @Throws(IOException::class)
    fun saveImage(bitmap: Bitmap): File {
        val file = localDataRepository.createUnsplashFile()
        // PNG ignores the quality value of 100, and the whole image is held in memory before it is
        // written.
        ByteArrayOutputStream().let { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

            val bitmapData = stream.toByteArray()
            file.appendBytes(bitmapData)
        }

        return file
    }
}
