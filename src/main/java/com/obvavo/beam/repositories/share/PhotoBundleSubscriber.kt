/*
 * Builds the parameter Bundle for a photo POST when subscribed, with the text as caption and the
 * file as a read-only ParcelFileDescriptor. If the file cannot be opened, Single.create delivers
 * the thrown exception as an error.
 */
package com.obvavo.beam.repositories.share

import android.os.Bundle
import android.os.ParcelFileDescriptor
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File

class PhotoBundleSubscriber(private val text: String,
                            private val photoFile: File) : SingleOnSubscribe<Bundle> {
    override fun subscribe(it: SingleEmitter<Bundle>) {
        val bundle = Bundle()
        bundle.putString("caption", text)
        bundle.putParcelable("photo.png", ParcelFileDescriptor.open(photoFile, ParcelFileDescriptor.MODE_READ_ONLY))
        it.onSuccess(bundle)
    }
}
