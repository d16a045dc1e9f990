/*
 * Unregisters a gallery content observer when its Flowable is cancelled, which stops further
 * MediaStore change queries.
 */
package com.obvavo.beam.repositories.photos

import android.database.ContentObserver
import io.reactivex.functions.Cancellable

internal class ObserverCancellable(
        private val subscriber: ImagesObserverSubscribe,
        private val observer: ContentObserver) : Cancellable {

    override fun cancel() {
        subscriber.repository.contentResolver.unregisterContentObserver(observer)
    }
}
