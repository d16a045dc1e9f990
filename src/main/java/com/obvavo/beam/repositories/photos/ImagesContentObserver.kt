/*
 * Re-queries the gallery whenever MediaStore reports a change and pushes the new list into the
 * Flowable emitter.
 */
package com.obvavo.beam.repositories.photos

import android.database.ContentObserver
import android.os.Handler
import io.reactivex.FlowableEmitter

internal class ImagesContentObserver(
        private val subscriber: ImagesObserverSubscribe,
        private val emitter: FlowableEmitter<List<GalleryImage>>,
        handler: Handler? = null) : ContentObserver(handler) {

    /**
     * Runs on the handler's thread, or on a binder thread when the handler is null. The query runs
     * on that same thread.
     */
    override fun onChange(selfChange: Boolean) {
        emitter.onNext(subscriber.repository.getImagesFromContentResolver())
    }
}
