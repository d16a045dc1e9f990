package com.obvavo.beam.presentation.base

import android.content.Intent
import android.os.Bundle

interface MvpPresenter<V> {
    fun setView(view: V)
    fun bind(extras: Bundle?, savedInstanceState: Bundle?)
    fun onResume()
    fun onPageShow()
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onSaveInstanceState(outState: Bundle)
    fun unbind()
}
