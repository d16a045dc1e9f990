// Stand-in for Facebook's share dialog (the Facebook app on a device, not rebuilt): under
// Robolectric, the start command and the tests load this shadow of the served SDK's dialog base.
// `show` starts the app's share activity for a result, and the app's answer is given as it starts:
// the content is published on the logged-in user's timeline in the Graph API replacement, and the
// post id comes back through the callback the code registered, as the Facebook app returns it.
package com.facebook.internal

import android.app.Activity
import android.app.ActivityThread
import android.app.Instrumentation
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.GraphReplacement
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(FacebookDialogBase::class)
class ShadowFacebookDialogBase {
    @RealObject
    private lateinit var dialog: FacebookDialogBase<Any?, Any?>

    @Implementation
    fun show(content: Any?) {
        val activity = dialog.activityContext
        val call = AppCall(dialog.requestCode)
        val intent = Intent(activity, FacebookActivity::class.java)
        // The feed action is used whatever content or mode was asked for.
        NativeProtocol.setupProtocolRequestIntent(intent, call.callId.toString(), "com.facebook.platform.action.request.FEED_DIALOG",
            NativeProtocol.getLatestKnownVersion(), Bundle())
        call.requestIntent = intent
        val instrumentation = ActivityThread.currentActivityThread().instrumentation
        instrumentation.addMonitor(object : Instrumentation.ActivityMonitor() {
            override fun onStartActivity(started: Intent): Instrumentation.ActivityResult? {
                if (started !== intent) return null
                instrumentation.removeMonitor(this)
                // The content never reaches the post, which is stored with no text or link; with
                // no current token postId is null.
                val results = Bundle().apply { putString("postId", GraphReplacement.postToOwnTimeline(AccessToken.getCurrentAccessToken()?.token)) }
                return Instrumentation.ActivityResult(Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(started, results, null))
            }
        })
        DialogPresenter.present(call, activity)
    }
}
