/*
 * Error handler for share that passes every failure through unchanged except one Facebook service
 * error, which becomes FacebookPostOnlyToMeException.
 */
package com.obvavo.beam.repositories.share

import com.facebook.FacebookServiceException
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.repositories.FacebookPostOnlyToMeException
import io.reactivex.Single
import io.reactivex.SingleSource
import java.net.HttpURLConnection

object ShareErrorMapper : io.reactivex.functions.Function<Throwable, SingleSource<out ShareItem>> {
    override fun apply(it: Throwable): SingleSource<out ShareItem> {
        return when {
            // Only a FacebookServiceException carries a requestError to inspect. The type, the
            // code and the HTTP status must all match, so code 200 with status 400 still surfaces
            // as the original exception.
            it is FacebookServiceException -> {
                val error = it.requestError
                // OAuth error 200 with HTTP 403 is mapped to FacebookPostOnlyToMeException
                if (error.errorType == "OAuthException" &&
                        error.errorCode == 200 &&
                        error.requestStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    Single.error(FacebookPostOnlyToMeException())
                } else Single.error(it)

            }
            else -> Single.error(it)
        }
    }

}
