/*
 * Starts a background bitmap decode each time the Single is subscribed and passes the outcome to
 * BitmapLoadEmitterCallback.
 */
package com.obvavo.beam.repositories.photos

import android.graphics.Bitmap
import android.net.Uri
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File

internal class BitmapLoadSubscriber(
        private val repository: LocalPhotosRepository,
        val file: File) : SingleOnSubscribe<Pair<File, Bitmap>> {

    override fun subscribe(emitter: SingleEmitter<Pair<File, Bitmap>>) {

        BitmapLoadUtils.decodeBitmapInBackground(
                repository.context,
                Uri.fromFile(file),
                Uri.fromFile((repository.context.cacheDir)),
                repository.maxBitmapSize,
                repository.maxBitmapSize,
                BitmapLoadEmitterCallback(this, emitter))
    }
}
