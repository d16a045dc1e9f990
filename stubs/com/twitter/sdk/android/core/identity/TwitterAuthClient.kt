// Stand-in for Twitter Kit's login (not served; a sign-in service, not rebuilt): authorizing gives a
// local session (a token and secret made here, the device's Twitter user), made active as Twitter
// Kit does, and hands it to the callback after the activity's current work, as a login screen would
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import java.util.UUID

class TwitterAuthClient {
    fun authorize(activity: Activity, callback: Callback<TwitterSession>) {
        val session = TwitterSession(TwitterAuthToken("$USER_ID-" + UUID.randomUUID().toString().replace("-", ""),
            UUID.randomUUID().toString().replace("-", "")), USER_ID, "beam_twitter_user")
        Handler(Looper.getMainLooper()).post {
            TwitterCore.getInstance().sessionManager.activeSession = session
            callback.success(Result(session))
        }
    }

    /**
     * Does nothing, as authorize calls back by itself; in Twitter Kit this is what delivers the
     * login result to the callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = Unit

    private companion object {
        const val USER_ID = 1000000001L
    }
}
