package com.obvavo.beam.presentation.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle

interface MvpView<out P> {
    val presenter: P
    val activity: Activity

    fun onViewBound()

    fun handleErrorAndShowToast(e: Throwable)
    fun handleErrorAndShowAlert(e: Throwable)
    fun handleErrorAndShowAlertAndBack(e: Throwable)
    fun handleErrorSilently(e: Throwable)

    fun startActivity(clazz: Class<*>, intentInitializer: Intent.() -> Unit = {}) {
        activity.startActivity(Intent(activity, clazz).apply(intentInitializer))
    }

    fun startActivityAndFinish(clazz: Class<*>, intentInitializer: Intent.() -> Unit = {}) {
        startActivity(clazz, intentInitializer)
        activity.finish()
    }

    fun startActivityForResult(clazz: Class<*>, requestCode: Int, options: Bundle? = null, paramInjector: (Intent.() -> Unit)? = null) {
        val intent = Intent(activity, clazz)
        paramInjector?.invoke(intent)
        activity.startActivityForResult(intent, requestCode, options)
    }
}
