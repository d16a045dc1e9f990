/*
 * Glide target that forwards a loaded bitmap to a Single emitter as success and turns a load
 * failure into an IOException; tryOnError drops the error instead of sending it to the global
 * handler when the subscriber has already disposed.
 */
package com.obvavo.beam.extensions

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.transition.Transition
import com.obvavo.beam.tools.SimpleTarget

import io.reactivex.SingleEmitter

import java.io.IOException

class GlideBitmapTarget(private val emitter: SingleEmitter<Bitmap>) : SimpleTarget<Bitmap>() {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        emitter.onSuccess(resource)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        emitter.tryOnError(IOException("onLoadFailed"))
    }
}
