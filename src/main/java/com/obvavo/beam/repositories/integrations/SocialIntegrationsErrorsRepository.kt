/*
 * Turns a failure from a social action into a short error name and a localized message, then
 * passes both to the caller's callback. handleError chooses the pair from the exception type and,
 * for Facebook service errors, the request error code. Anything it does not match gets a name
 * built by prepareAnalyticsMessage and the generic unknown-error text.
 */
package com.obvavo.beam.repositories.integrations

import android.content.Context
import com.facebook.FacebookServiceException
import com.obvavo.beam.R
import com.obvavo.beam.repositories.FacebookPostOnlyToMeException
import com.obvavo.beam.repositories.NoConnectionError
import com.obvavo.beam.repositories.UserActionCancelledException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

class SocialIntegrationsErrorsRepository(private val context: Context) {

   fun handleError(
      e: Throwable,
      onShowError: (errorName: String, errorDescription: String) -> Unit
   ) {
      // Branches are tried from the top and the first match wins. For example, an ApiException
      // counts as a network error only when its status is NETWORK_ERROR; otherwise it falls
      // through to the last else.
      val (name: String, messageId: Int) = when {
         e is UserActionCancelledException -> USER_CANCELLED to R.string.social_share_user_cancel_error
         e is NoConnectionError
            || e is UnknownHostException
            || (e is ApiException && e.statusCode == CommonStatusCodes.NETWORK_ERROR) -> NETWORK_CONNECTION_ERROR to R.string.social_share_connection_problem
         e is SocketTimeoutException
            || e is TimeoutException -> TIMEOUT_ERROR to R.string.social_share_timeout_problem
         else -> {
            // Any other exception gives a null error, so both code checks fail. The two code
            // checks are tried before the FacebookPostOnlyToMeException check.
            val error = (e as? FacebookServiceException)?.requestError
            when {
               error?.errorCode == 4 -> FACEBOOK_GLOBAL_LIMIT_ERROR to R.string.facebook_global_api_limit_reached
               error?.errorCode == 368 -> FACEBOOK_USER_LIMIT_ERROR to R.string.facebook_user_api_limit_reached
               e is FacebookPostOnlyToMeException -> FACEBOOK_GROUP_PERMISSION_ERROR to R.string.change_fb_permission
               else -> prepareAnalyticsMessage(e) to R.string.unknown_error
            }
         }
      }
      onShowError(name, context.getString(messageId))
   }

   /**
    * Example: IllegalStateException("Bad state!") gives "java.lang.IllegalStateException_Bad
    * state!". Spaces become underscores, then dots and "!" are removed, leaving
    * "javalangIllegalStateException_Bad_state" (39 chars, within the cap). A null message adds
    * "_null".
    */
   private fun prepareAnalyticsMessage(throwable: Throwable): String {
      return (throwable.javaClass.name + "_" + throwable.message)
         .replace(" ", "_")
         .replace("[^a-zA-Z0-9_]".toRegex(), "")
         .take(MESSAGE_LENGTH)
   }

   companion object {
      private const val FACEBOOK_GLOBAL_LIMIT_ERROR = "FacebookGlobalLimitError"
      private const val FACEBOOK_USER_LIMIT_ERROR = "FacebookUserLimitError"
      private const val FACEBOOK_GROUP_PERMISSION_ERROR = "FacebookGroupPermissionError"
      private const val USER_CANCELLED = "UserCancelled"
      private const val NETWORK_CONNECTION_ERROR = "NetworkError"
      private const val TIMEOUT_ERROR = "TimeoutError"

      /**
       * Maximum length of the name built for unmatched errors.
       */
      private const val MESSAGE_LENGTH = 40
   }

}
