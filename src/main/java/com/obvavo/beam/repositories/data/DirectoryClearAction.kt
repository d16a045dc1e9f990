/*
 * Deletes each direct entry of a directory when run, keeping the directory.
 */
package com.obvavo.beam.repositories.data

import io.reactivex.functions.Action
import java.io.File

internal class DirectoryClearAction(private val file: File) : Action {
    override fun run() {
        for(f in file.listFiles()) {
            f.delete()
        }
    }
}
