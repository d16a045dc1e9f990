/*
 * Contract for owners that collect the disposables passed through register.
 */
package com.obvavo.beam.extensions

import io.reactivex.disposables.Disposable

interface DisposableRegistrants {
    fun registerDisposable(disposable: Disposable)
}
