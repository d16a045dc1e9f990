/*
 * Keeps downloaded responses in memory as byte arrays, bounded by their total size, and hands out
 * a fresh WebView response for each hit.
 */
package com.obvavo.beam.repositories.caches

import android.net.Uri
import android.webkit.WebResourceResponse

import androidx.collection.LruCache

import java.io.ByteArrayInputStream

import okhttp3.Response

class AssetsMemoryCacheRepository {

    // Sized by the total number of cached bytes
    private val cache = object : LruCache<Uri, CacheItem>(CACHE_SIZE) {

        override fun sizeOf(key: Uri, value: CacheItem): Int {
            return value.byteArray.size
        }
    }

    fun put(url: Uri, response: Response) {
        cache.put(url, CacheItem(response))
    }

    fun get(url: Uri): WebResourceResponse? {
        val cacheItem = cache.get(url)
        return if (cacheItem != null) {
            // Each hit wraps the stored bytes in a new stream, so the same item can be served any
            // number of times.
            WebResourceResponse(cacheItem.contentType, cacheItem.contentEncoding, ByteArrayInputStream(cacheItem.byteArray))
        } else null
    }

    companion object {
        private const val CACHE_SIZE = 50 * 1024 * 1024
    }
}
