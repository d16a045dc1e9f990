/*
 * Adapts Glide loading to RxJava: a bitmap request becomes a Single whose disposal cancels the
 * Glide target, and an ImageView can load a Uri directly.
 */
package com.obvavo.beam.extensions

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.RequestBuilder

import io.reactivex.Single

fun RequestBuilder<Bitmap>.intoBitmap(): Single<Bitmap> {
    return Single.create<Bitmap> { emitter ->
        val target = GlideBitmapTarget(emitter)
        into(target)
        emitter.setCancellable(GlideCancellable(target))
    }
}

fun ImageView.glideLoad(uri: Uri) {
    context.glide.load(uri).into(this)
}
