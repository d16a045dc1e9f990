package com.obvavo.beam.extensions

import com.obvavo.beam.models.database.HasKey
import com.google.firebase.database.DataSnapshot
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Maps each child snapshot to childClass and copies in the snapshot key. Mapping runs on the
 * computation scheduler and the list is delivered on the main thread.
 */
fun <Z : HasKey> Single<DataSnapshot>.childrenOfHasKeyType(childClass: Class<Z>): Single<List<Z>> {
    return flatMap {
        val onlyChildren: Iterable<DataSnapshot> = it.children
        Observable
                .fromIterable(onlyChildren)
                .map { dataSnapshot ->
                    val element = dataSnapshot.getValueSafe(childClass)
                    element.key = dataSnapshot.key!!
                    element
                }
                .toList()
                .map { it.filterNotNull() }
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
    }
}

/**
 * Resubscribes after a delay until [stopWhen] accepts the error or `retries` errors have occurred.
 *
 * @param retries number of errors after which the error is passed on
 * @param delayInMillis in milliseconds
 * @param stopWhen errors for which no retry is made
 * @return delayed single that is resubscribed on errors
 */
fun <T> Single<T>.retryWithDelay(
    retries: Int,
    delayInMillis: Long,
    stopWhen: (Throwable) -> Boolean = { false },
): Single<T> {
    // One counter per call, shared by every subscription to the returned Single.
    var retriesCount = 0
    return this.toObservable()
        .retryWhen { error ->
            error.flatMap {
                // stopWhen is checked first, so stopping errors are not counted. With retries = 3,
                // the first two errors are retried and the third is passed on. retries <= 1 never
                // retries.
                if (!stopWhen(it) && ++retriesCount < retries)
                    // The timer's emission triggers the resubscription after the delay.
                    Observable.timer(delayInMillis, TimeUnit.MILLISECONDS)
                else
                    Observable.error(it)
            }
        }.singleOrError()
}
