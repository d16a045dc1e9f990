/*
 * Copies a stream into this file through copyToFile and returns the same file for chaining.
 */
package com.obvavo.beam.extensions

import java.io.File
import java.io.InputStream

fun File.fillWithInputStream(inputStream: InputStream): File {
    inputStream.copyToFile(this)
    return this
}
