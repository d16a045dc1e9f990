/*
 * Opens the file as a buffered stream only when called, so Single.fromCallable can defer the
 * opening and schedule it.
 */
package com.obvavo.beam.repositories.share

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Callable

internal class FileStreamOpener(private val file: File) : Callable<BufferedInputStream> {

    override fun call(): BufferedInputStream {
        return FileInputStream(file).buffered()
    }
}
