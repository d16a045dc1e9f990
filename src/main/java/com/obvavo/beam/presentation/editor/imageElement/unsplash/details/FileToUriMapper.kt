/*
 * Wraps Uri.fromFile so a File can be turned into a file-scheme Uri directly inside an RxJava map
 * step.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.details

import android.net.Uri
import io.reactivex.functions.Function
import java.io.File

internal object FileToUriMapper : Function<File, Uri> {

    override fun apply(t: File): Uri = toUri(t)

    fun toUri(file: File): Uri = Uri.fromFile(file)
}
