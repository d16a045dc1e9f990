/*
 * Stores freshly downloaded animation bytes in the memory cache under their storage path, then
 * passes them on unchanged.
 */
package com.obvavo.beam.repositories.database

import io.reactivex.functions.Function

internal class CacheDownloadedBytesFunction(private val downloader: DownloadFileFunction) : Function<ByteArray, ByteArray> {
    override fun apply(t: ByteArray): ByteArray {
        downloader.repository.assetsCache.putJsonToCache(downloader.jsonStorageReference, t)
        return t
    }
}
