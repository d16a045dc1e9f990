/*
 * Rate-limits an Observable so the first item passes at once and items arriving inside the
 * following window collapse to the newest one, which is emitted when the window closes. The
 * extension composes a transformer that wraps each subscriber in ThrottleFirstSampleObserver with
 * its own worker. onNext and the scheduled window end share window and latest under the observer's
 * lock.
 */
package com.obvavo.beam.tools

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

fun <T> Observable<T>.throttleFirstSample(time: Long, unit: TimeUnit, scheduler: Scheduler): Observable<T> = compose(throttleFirstSampleObservable(time, unit, scheduler))

// Each subscription gets its own worker from the scheduler
fun <T> throttleFirstSampleObservable(time: Long, unit: TimeUnit, scheduler: Scheduler): ObservableTransformer<T, T> =
        ObservableTransformer<T, T> { f ->
            object : Observable<T>() {
                override fun subscribeActual(observer: Observer<in T>) {
                    f.subscribe(ThrottleFirstSampleObserver(observer, time, unit, scheduler.createWorker()))
                }
            }
        }

/**
 * Passes the first item at once and opens a window of the given time. The latest item received
 * inside the window is passed when the window ends and opens the next one.
 */
internal class ThrottleFirstSampleObserver<T>(
        private val downstream: Observer<in T>,
        private val time: Long,
        private val unit: TimeUnit,
        private val worker: Scheduler.Worker
) : Observer<T>, Disposable {

    private lateinit var upstream: Disposable

    /**
     * Non-null while a window is open; null means the next item is emitted immediately.
     */
    private var window: Disposable? = null

    private var latest: T? = null

    override fun onSubscribe(d: Disposable) {
        upstream = d
        downstream.onSubscribe(this)
    }

    /**
     * Example with a 100 ms window: for items at 0, 30 and 60 ms, the 0 ms item is emitted at
     * once, the 30 ms item is overwritten, and the 60 ms item is emitted at 100 ms.
     */
    override fun onNext(t: T): Unit = synchronized(this) {
        if (window == null) {
            downstream.onNext(t)
            window = worker.schedule({ onWindowEnd() }, time, unit)
        } else {
            latest = t
        }
    }

    private fun onWindowEnd(): Unit = synchronized(this) {
        val item = latest
        latest = null
        // A window that ends with a held item emits it and opens a new window. A window that ends
        // empty is set to null, so the next item passes straight through.
        window = if (item != null) {
            downstream.onNext(item)
            worker.schedule({ onWindowEnd() }, time, unit)
        } else null
    }

    override fun onError(e: Throwable): Unit = synchronized(this) {
        worker.dispose()
        downstream.onError(e)
    }

    override fun onComplete(): Unit = synchronized(this) {
        worker.dispose()
        // A held item is emitted before completion rather than dropped.
        latest?.let { downstream.onNext(it) }
        latest = null
        downstream.onComplete()
    }

    override fun dispose() {
        upstream.dispose()
        worker.dispose()
    }

    override fun isDisposed() = worker.isDisposed
}
