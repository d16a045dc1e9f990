/*
 * Writes the paired bitmap as a full-quality PNG into the paired file and returns that same file,
 * for use as an Rx map step.
 */
package com.obvavo.beam.repositories.photos

import android.graphics.Bitmap
import io.reactivex.functions.Function
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

internal object BitmapFileSaver : Function<Pair<File, Bitmap>, File> {
    @Throws(FileNotFoundException::class)
    override fun apply(data: Pair<File, Bitmap>): File = data.first.also {
        // use closes the stream even when compress throws.
        FileOutputStream(it).use { fos ->
            data.second.compress(Bitmap.CompressFormat.PNG, 100, fos)
        }
    }
}
