/*
 * Collects written bytes and exposes them for reading without copying the buffer.
 */
package com.obvavo.beam.tools

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

class ByteArrayInputOutputStream(size: Int) : ByteArrayOutputStream(size) {

    val inputStream get() = ByteArrayInputStream(this.buf, 0, this.count)
}
