package com.obvavo.beam.tools

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit

/**
 * Shorthand for compose with throttleFirstSampleObservable; time, unit and scheduler are passed
 * through unchanged.
 */
fun <T> Observable<T>.throttleFirstSample(time: Long, unit: TimeUnit, scheduler: Scheduler): Observable<T> = compose(throttleFirstSampleObservable(time, unit, scheduler))

// Each subscription gets its own worker from the scheduler
fun <T> throttleFirstSampleObservable(time: Long, unit: TimeUnit, scheduler: Scheduler): ObservableTransformer<T, T> =
        ObservableTransformer<T, T> { f ->
            object : Observable<T>() {
                override fun subscribeActual(observer: Observer<in T>) {
                    // Nothing subscribes upstream until the returned Observable is itself
                    // subscribed.
                    f.subscribe(ThrottleFirstSampleObserver(observer, time, unit, scheduler.createWorker()))
                }
            }
        }
