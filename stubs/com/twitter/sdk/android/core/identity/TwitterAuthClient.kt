// Stand-in for Twitter Kit's login (not served): there is no Twitter sign-in service, so authorizing fails as not authorized
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterSession

class TwitterAuthClient {
    fun authorize(activity: Activity, callback: Callback<TwitterSession>) =
        callback.failure(TwitterAuthException("Twitter sign-in is not available"))

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit
}
