/*
 * Central error reporting. Each handler logs the throwable first. The toast and alert variants
 * then map known exception types to string resources and show the result, but show nothing for
 * UserActionCancelledException. Two top-level timeout constants are declared alongside.
 */
package com.obvavo.beam.repositories

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.obvavo.beam.R
import com.obvavo.beam.extensions.showError
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.stats.RemovedPostException
import java.net.UnknownHostException

const val SHORT_TIMEOUT = 20L
const val LONG_TIMEOUT = 90L

class ErrorHandlerRepository(private val context: Context) {

    /**
     * The toast uses the context passed in, while the message text still comes from the
     * constructor's context.
     */
    fun handleErrorAndShowToast(context: Context, e: Throwable) {
        handleErrorAndShowNothing(e)
        // A cancel was the user's own choice: nothing is shown
        if (e !is UserActionCancelledException) Toast.makeText(context, messageOf(e), Toast.LENGTH_LONG).show()
    }

    fun handleErrorAndShowAlert(activity: Activity, e: Throwable, onDismiss: (() -> Unit)? = null) {
        handleErrorAndShowNothing(e)
        // After a cancel no alert is shown; what follows its dismissal runs at once
        if (e is UserActionCancelledException) onDismiss?.invoke() else MaterialDialog(activity).showError(messageOf(e), onDismiss)
    }

    fun handleErrorAndShowNothing(e: Throwable) {
        Log.e(TAG, e.message, e)
    }

    /**
     * Cases are checked top to bottom, so a type listed earlier wins. Anything unmatched,
     * including plain exceptions, falls back to the unknown-error string; for example, an
     * UnknownHostException maps to the connection-problem message.
     */
    private fun messageOf(e: Throwable) = context.getString(when (e) {
        is NoConnectionError, is UnknownHostException -> R.string.social_share_connection_problem
        is LogInByGrEmailAlreadyExists -> R.string.gr_login_email_already_exists
        is LogInByGrSubUser -> R.string.gr_login_sub_user
        is NoProductsInFunnel -> R.string.no_products_in_funnel
        is AppNotAddedToFacebookGroupError -> R.string.app_not_added_to_fb_group
        is EtsyRepository.NoShops -> R.string.etsy_no_single_shop
        is RemovedPostException -> R.string.post_removed
        is IntegrationProbablyDisconnectedException -> R.string.integration_has_been_disconnected
        else -> R.string.unknown_error
    })

    companion object {
        private const val TAG = "ErrorHandler"
    }
}
