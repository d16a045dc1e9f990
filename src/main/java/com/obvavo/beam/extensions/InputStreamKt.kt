/*
 * Copies the whole stream into the file, overwriting it, and closes both streams even on failure.
 */
package com.obvavo.beam.extensions

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

fun InputStream.copyToFile(file: File) {
    use { iStream ->
        FileOutputStream(file).use { oStream ->
            iStream.copyTo(oStream)
        }
    }
}
