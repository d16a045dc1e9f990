package com.obvavo.beam.presentation.base

import android.content.Intent
import android.os.Bundle
import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.extensions.register
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Holds the view and the subscriptions made while bound; unbind disposes them.
 */
abstract class BasePresenter<V : MvpView<*>> : MvpPresenter<V>, DisposableRegistrants {
    private var boundView: V? = null
    val view: V
        get() = boundView!!
    private val disposables = CompositeDisposable()

    override fun setView(view: V) {
        boundView = view
    }

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {}

    override fun onResume() {}

    override fun onPageShow() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onSaveInstanceState(outState: Bundle) {}

    override fun unbind() {
        disposables.clear()
    }

    override fun registerDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    fun register(disposable: Disposable, registrants: DisposableRegistrants = this): Disposable = disposable.register(registrants)
}
