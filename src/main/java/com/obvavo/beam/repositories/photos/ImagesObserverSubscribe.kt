/*
 * On each subscription, registers a content observer for external images, including descendant
 * URIs. It unregisters the observer when the subscriber cancels or disposes.
 */
package com.obvavo.beam.repositories.photos

import android.provider.MediaStore
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

internal class ImagesObserverSubscribe(
        val repository: LocalPhotosRepository) : FlowableOnSubscribe<List<GalleryImage>> {

    override fun subscribe(emitter: FlowableEmitter<List<GalleryImage>>) {

        ImagesContentObserver(this, emitter).also {
            repository.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, it)
            // Without this, the observer would stay registered and keep querying after disposal.
            emitter.setCancellable(ObserverCancellable(this, it))
        }
    }
}
