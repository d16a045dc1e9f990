/*
 * Closes the segment upload stream from doFinally on success, error or disposal.
 */
package com.obvavo.beam.repositories.share

import io.reactivex.functions.Action
import java.io.BufferedInputStream

internal class StreamCloser(private val inputStream: BufferedInputStream) : Action {

    override fun run() {
        inputStream.close()
    }
}
