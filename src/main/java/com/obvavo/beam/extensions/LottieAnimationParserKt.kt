/*
 * Wraps the parser's serialize and deserialize calls as RxJava Completable and Single values that
 * run off the caller's thread and log elapsed milliseconds. Nothing runs until subscription, and
 * exceptions thrown by the parser reach the subscriber as onError. Each wrapper keeps a local
 * start time that doOnSubscribe sets and doFinally reads. The File overloads use the io scheduler
 * and the others use computation, including the stream overload. makeLayerCopy copies a layer by
 * writing it to JSON and parsing it back.
 */
package com.obvavo.beam.extensions

import android.util.Log
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.JsonMappingException
import com.obvavo.bodymovin.LottieAnimationParser
import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.OutputStream

fun LottieAnimationParser.rxSerializeAnimation(
    file: File,
    animation: Animation
): Completable {
    // Both lambdas capture this variable, so every subscription to the returned Completable writes
    // and reads the same value.
    var startTime = 0L
    // fromAction defers the write until subscription instead of running it when this function is
    // called.
    return Completable.fromAction {
        serializeAnimation(animation, file)
    }.subscribeOn(Schedulers.io())
        .doOnSubscribe {
            startTime = System.currentTimeMillis()
        }
        .doFinally {
            // doFinally fires on completion, error or dispose, so failed runs are timed too; a
            // start of 1000 and an end of 1250 logs "serialize 250".
            Log.i("PlayerWebView", "serialize ${System.currentTimeMillis() - startTime}")
        }
}

fun LottieAnimationParser.rxSerializeToStreamAnimation(
    stream: OutputStream,
    animation: Animation
): Completable {
    var startTime = 0L
    return Completable.fromAction {
        serializeAnimationToStream(stream, animation)
    }.subscribeOn(Schedulers.computation())
        .doOnSubscribe {
            startTime = System.currentTimeMillis()
        }
        .doFinally {
            Log.i("PlayerWebView", "serialize ${System.currentTimeMillis() - startTime}")
        }
}

fun LottieAnimationParser.rxSerializeAnimation(
    animation: Animation
): Single<String> {
    var startTime = 0L
    // just only holds the animation; the map step does the serializing on the computation thread
    // after subscription.
    return Single.just(animation)
        .map { serializeAnimation(it) }
        .subscribeOn(Schedulers.computation())
        .doOnSubscribe {
            startTime = System.currentTimeMillis()
        }
        .doFinally {
            Log.i("PlayerWebView", "serialize ${System.currentTimeMillis() - startTime}")
        }
}

fun LottieAnimationParser.rxDeserializeAnimation(file: File): Single<Animation> {
    var startTime = 0L
    // The file is read inside map, so the disk access happens on the io scheduler.
    return Single.just(file)
        .map { deserializeAnimation(it) }
        .subscribeOn(Schedulers.io())
        .doOnSubscribe {
            startTime = System.currentTimeMillis()
        }
        .doFinally {
            Log.i("PlayerWebView", "deserialize ${System.currentTimeMillis() - startTime}")
        }
}

fun LottieAnimationParser.rxDeserializeAnimation(json: String): Single<Animation> {
    var startTime = 0L
    return Single.just(json)
        .map { deserializeAnimation(it) }
        .subscribeOn(Schedulers.computation())
        .doOnSubscribe {
            startTime = System.currentTimeMillis()
        }
        .doFinally {
            Log.i("PlayerWebView", "deserialize ${System.currentTimeMillis() - startTime}")
        }
}

fun LottieAnimationParser.rxDeserializeAnimation(byte: ByteArray): Single<Animation> {
    var startTime = 0L
    return Single.just(byte)
        .map { deserializeAnimation(it) }
        .subscribeOn(Schedulers.computation())
        .doOnSubscribe {
            startTime = System.currentTimeMillis()
        }
        .doFinally {
            Log.i("PlayerWebView", "deserialize ${System.currentTimeMillis() - startTime}")
        }
}

@Suppress("BlockingMethodInNonBlockingContext")
@Throws(JsonParseException::class, JsonMappingException::class)
inline fun <reified T : Layer> LottieAnimationParser.makeLayerCopy(layer: T): T {
    val json = serializeLayer(layer)
    return deserializeLayer(json) as T
}
