package com.obvavo.beam.repositories.caches

import android.content.Context
import android.net.Uri
import android.webkit.WebResourceResponse

import androidx.core.net.toFile

import com.obvavo.beam.extensions.fetchFile
import com.obvavo.beam.extensions.fillWithInputStream
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request

class ImageCacheRepository(context: Context,
                           private val memoryCacheRepository: AssetsMemoryCacheRepository,
                           private val assetsFileRepository: AssetsFileRepository,
                           private val localDataRepository: LocalDataRepository) {

    /**
     * Up to 64 requests run at once, with no lower cap per host.
     */
    var okHttpClient: OkHttpClient
    private val cacheControl: CacheControl

    init {
        val cacheSize = 100L * 1024 * 1024
        okHttpClient = OkHttpClient.Builder()
                .dispatcher(Dispatcher().apply {
                    maxRequests = 64
                    maxRequestsPerHost = 64
                })
                .cache(Cache(
                        File(context.cacheDir, "webCache").apply {
                            mkdir()
                        },
                        cacheSize
                )).build()
        // Cached images are treated as never expiring
        cacheControl = CacheControl.Builder()
                .immutable()
                .maxAge(Int.MAX_VALUE, TimeUnit.DAYS)
                .maxStale(Int.MAX_VALUE, TimeUnit.DAYS)
                .build()
    }

    fun request(url: Uri): WebResourceResponse? {
        var response = memoryCacheRepository.get(url)

        if (response == null) {
            if (url.toString().startsWith("file://")) {
                response = assetsFileRepository.get(url)
            }
            else {
                // Blocks the calling thread. The cache control lets OkHttp answer from its disk
                // cache whenever that cache holds the image.
                val networkResponse = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(Request.Builder()
                        .url(url.toString())
                        .cacheControl(cacheControl)
                        .build()))
                memoryCacheRepository.put(url, networkResponse)
                // Read back from the memory cache because storing the item consumed the response
                // body; this gives null if the item is larger than the whole memory cache.
                response = memoryCacheRepository.get(url)
            }
        }
        return response
    }

    fun fetch(imageUri: Uri): Completable {
        return if (imageUri.toString().startsWith("file://")) {
            Completable.complete()
        } else if (memoryCacheRepository.get(imageUri) == null) {
            okHttpClient.fetchFile(imageUri.toString(), cacheControl)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess { response -> memoryCacheRepository.put(imageUri, response) }
                    .ignoreElement()
                    .onErrorComplete()
        } else {
            Completable.complete()
        }
    }

    fun requestAsFile(imageUri: Uri): Single<File> {
        return if (imageUri.scheme == "file") {
            Single.just(imageUri.toFile())
        } else {
            // Defer makes request run only after fetch completes, so it usually hits the memory
            // cache.
            fetch(imageUri).andThen(Single.defer { Single.just(request(imageUri)) })
                    .map { response ->
                        localDataRepository.createCropFile().fillWithInputStream(response!!.data)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
