/*
 * Downloads the JSON at the stored path into the given local file, then reads the file back and
 * caches its bytes in memory.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.extensions.rxGetFile
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

@Suppress("UNCHECKED_CAST")
internal class DownloadFileFunction(
    val repository: AssetsRepository,
    val jsonStorageReference: String
) : Function<File, SingleSource<out ByteArray>> {
    override fun apply(destinationFile: File): SingleSource<out ByteArray> {
        val fileReference = repository.storage.getReference(jsonStorageReference)
        return fileReference.rxGetFile(destinationFile)
            .singleOrError()
            .observeOn(Schedulers.io())
            .map(ReadDownloadedBytesFunction(destinationFile))
            .map(CacheDownloadedBytesFunction(this))
    }
}
