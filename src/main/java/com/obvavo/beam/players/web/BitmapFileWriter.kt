/*
 * Writes a bitmap as a PNG to one fixed file, and works as an RxJava flatMap function that turns a
 * Bitmap into a Single of that file. The write runs on the io scheduler, and the result is
 * delivered on the Android main thread.
 */
package com.obvavo.beam.players.web

import android.graphics.Bitmap
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

internal class BitmapFileWriter(private val file: File) : Function<Bitmap, SingleSource<out File>> {
    override fun apply(bitmap: Bitmap) = saveBitmap(bitmap)

    fun saveBitmap(bitmap: Bitmap) = Single.create<File> { emitter ->
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            emitter.onSuccess(file)
        }

    }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
