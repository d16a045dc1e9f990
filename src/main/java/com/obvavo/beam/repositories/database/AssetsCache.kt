/*
 * Keeps animation JSON bytes keyed by storage path, both in a 50-entry in-memory LRU cache and in
 * files under the app's private files directory that mirror the path's folders. Both lookups
 * return Singles that succeed only on a hit and otherwise never signal, so a caller racing them
 * against a download lets the first hit win. A disk hit refills the memory cache, and clearing a
 * path removes both copies.
 */
package com.obvavo.beam.repositories.database

import android.content.Context
import android.util.LruCache
import io.reactivex.Single
import java.io.File

class AssetsCache(private val context: Context) {

    /**
     * Capacity counts entries, not bytes, because no sizeOf override is given.
     */
    private val cache = LruCache<String, ByteArray>(50)

    fun getJsonFromMemoryCache(storageReferencePath: String): Single<ByteArray> {
        return Single.create {
            val cachedBytes = cache[storageReferencePath]
            // On a miss the emitter is never signalled, so the Single stays pending instead of
            // failing.
            if (cachedBytes != null) {
                it.onSuccess(cachedBytes)
            }
        }
    }

    fun putJsonToCache(storageReferencePath: String, byte: ByteArray) {
        cache.put(storageReferencePath, byte)
    }

    fun getFileFromDiskCache(storageReferencePath: String): Single<ByteArray> {
        return Single.create<File> {
            val destination = getFileForStorageReference(storageReferencePath)
            // Zero-length files count as misses, because getFileForStorageReference leaves an
            // empty file behind even when nothing was written.
            if (destination.exists() && destination.length() > 0) {
                it.onSuccess(destination)
            }
        }
            .map(FileToBytesFunction)
            .map {
                putJsonToCache(storageReferencePath, it)
                it
            }
            .onErrorResumeNext(NeverOnErrorFunction)
    }

    /**
     * Creates the directory and an empty file when they are missing, so callers always get an
     * existing file.
     */
    fun getFileForStorageReference(storageReferencePath: String): File {
        // For "users/u/drafts/k/animation.json", the name is "animation.json" and the directory is
        // "users/u/drafts/k".
        val fileName = storageReferencePath.substringAfterLast("/")
        val fileDirectory = storageReferencePath.substringBeforeLast("/")

        val assetFile = File(createAssetDir(fileDirectory), fileName)
        if (!assetFile.exists()) {
            assetFile.createNewFile()
        }

        return assetFile
    }

    fun clearCache(jsonStorageReference: String) {
        cache.remove(jsonStorageReference)

        val cachedFile = getFileForStorageReference(jsonStorageReference)
        if (cachedFile.exists()) {
            cachedFile.delete()
        }
    }

    private fun createAssetDir(dirName: String): File {
        val assetDir = File(context.filesDir, dirName).also {
            it.mkdirs()
        }
        return assetDir
    }
}
