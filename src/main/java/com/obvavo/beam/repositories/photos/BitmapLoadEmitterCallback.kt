/*
 * Connects uCrop's bitmap-load callback to an Rx Single. It emits the decoded bitmap with a target
 * file, or it emits an error.
 */
package com.obvavo.beam.repositories.photos

import android.graphics.Bitmap
import com.yalantis.ucrop.callback.BitmapLoadCallback
import com.yalantis.ucrop.model.ExifInfo
import io.reactivex.SingleEmitter
import java.io.File

internal class BitmapLoadEmitterCallback(
        private val subscriber: BitmapLoadSubscriber,
        private val emitter: SingleEmitter<Pair<File, Bitmap>>) : BitmapLoadCallback {

    override fun onBitmapLoaded(bitmap: Bitmap, exifInfo: ExifInfo, imageInputPath: String, imageOutputPath: String?) {

        if (imageOutputPath != null) {
            // The target file keeps the source file's name but sits under the output directory
            // path that the decoder passes back.
            emitter.onSuccess(Pair(File(imageOutputPath, subscriber.file.name), bitmap))
        } else {
            // tryOnError drops the error instead of sending it to the global handler once the
            // Single is disposed.
            emitter.tryOnError(Exception("decodeBitmapInBackground failed"))
        }
    }

    override fun onFailure(bitmapWorkerException: Exception) {
        emitter.tryOnError(bitmapWorkerException)
    }
}
