/*
 * Ignores the download snapshot and reads the finished file it wrote to, returning all of its
 * bytes.
 */
package com.obvavo.beam.repositories.database

import com.google.firebase.storage.FileDownloadTask
import io.reactivex.functions.Function
import java.io.File

internal class ReadDownloadedBytesFunction(private val destinationFile: File) :
    Function<FileDownloadTask.TaskSnapshot, ByteArray> {
    override fun apply(t: FileDownloadTask.TaskSnapshot) = destinationFile.readBytes()
}
