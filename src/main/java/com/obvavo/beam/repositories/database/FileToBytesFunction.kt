/*
 * Reads a whole cached file into memory as bytes for parsing.
 */
package com.obvavo.beam.repositories.database

import io.reactivex.functions.Function
import java.io.File

@Suppress("UNCHECKED_CAST")
internal object FileToBytesFunction : Function<File, ByteArray> {
    override fun apply(file: File): ByteArray = file.readBytes()
}
