/*
 * Helpers tying a Disposable's lifetime to an owner or to a view.
 */
package com.obvavo.beam.extensions

import android.view.View
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.WeakHashMap

infix fun Disposable.register(registrants: DisposableRegistrants): Disposable {
    registrants.registerDisposable(this)
    return this
}

val bindMap = WeakHashMap<View, WeakReference<Disposable>>()

/**
 * Disposes the view's previous binding first, so each view keeps one live subscription. The weak
 * references retain neither the view nor the disposable.
 */
fun Disposable.bind(view: View): Disposable {
    bindMap[view]?.get()?.dispose()
    bindMap[view] = WeakReference(this)
    return this
}
