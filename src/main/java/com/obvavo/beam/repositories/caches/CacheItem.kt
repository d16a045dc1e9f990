/*
 * Reads an OkHttp response body fully into memory once, keeping its bytes with its content type
 * and encoding headers.
 */
package com.obvavo.beam.repositories.caches

import okhttp3.Response

class CacheItem(response: Response) {

    val byteArray: ByteArray
    val contentType: String?
    val contentEncoding: String?

    init {
        byteArray = response.body!!.bytes()
        contentType = response.header("content-type")
        contentEncoding = response.header("content-encoding")
    }
}
