/*
 * Builds the parameter Bundle for a video POST when subscribed, with the text as description and
 * the file as a read-only ParcelFileDescriptor. If opening the file throws, Single.create turns
 * that into an error signal.
 */
package com.obvavo.beam.repositories.share

import android.os.Bundle
import android.os.ParcelFileDescriptor
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import java.io.File

class VideoBundleSubscriber(private val text: String,
                            private val videoFile: File) : SingleOnSubscribe<Bundle> {
    override fun subscribe(it: SingleEmitter<Bundle>) {
        val bundle = Bundle()
        bundle.putString("description", text)
        bundle.putParcelable("video.mp4", ParcelFileDescriptor.open(videoFile, ParcelFileDescriptor.MODE_READ_ONLY))
        it.onSuccess(bundle)
    }
}
