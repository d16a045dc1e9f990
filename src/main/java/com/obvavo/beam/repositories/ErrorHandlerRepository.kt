package com.obvavo.beam.repositories

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.showError
import java.net.UnknownHostException

/**
 * Two timeout values; units depend on where each is applied.
 */
const val SHORT_TIMEOUT = 20L
const val LONG_TIMEOUT = 90L

class ErrorHandlerRepository(private val context: Context) {

    fun handleErrorAndShowToast(context: Context, e: Throwable) {
        handleErrorAndShowNothing(e)
        Toast.makeText(context, messageOf(e), Toast.LENGTH_LONG).show()
    }

    fun handleErrorAndShowAlert(activity: Activity, e: Throwable, onDismiss: (() -> Unit)? = null) {
        handleErrorAndShowNothing(e)
        MaterialDialog(activity).showError(messageOf(e), onDismiss)
    }

    fun handleErrorAndShowNothing(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    private fun messageOf(e: Throwable) = context.getString(when (e) {
        is NoConnectionError, is UnknownHostException -> R.string.social_share_connection_problem
        else -> R.string.unknown_error
    })

    companion object {
        private const val TAG = "ErrorHandler"
    }
}
