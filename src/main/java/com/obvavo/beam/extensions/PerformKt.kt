/*
 * Gives Completable, Observable and Single one shared threading setup: subscription and upstream
 * work run on the io scheduler, and results arrive on the Android main thread.
 */
package com.obvavo.beam.extensions

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun Completable.perform(): Completable = observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
fun <T> Observable<T>.perform(): Observable<T> = observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
fun <T> Single<T>.perform(): Single<T> = observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
