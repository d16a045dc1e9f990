// Stand-in for Facebook's login dialog (FacebookActivity with Facebook's login page or app; a
// sign-in service, not rebuilt): under Robolectric, the start command and the tests load this
// shadow of the served LoginManager's way of starting it. The dialog's answer is given as the
// activity starts: the user grants the permissions asked for (kept with those granted before), the
// Graph API replacement issues the AccessToken, and the result reaches the activity's
// onActivityResult, so the callback the code registered gets it; the SDK then fetches the Profile.
package com.facebook.login

import android.app.Activity
import android.app.ActivityThread
import android.app.Instrumentation
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.GraphReplacement
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.Date

@Implements(className = "com.facebook.login.LoginManager\$ActivityStartActivityDelegate")
class ShadowActivityStartActivityDelegate {
    @RealObject
    private lateinit var delegate: Any

    @Implementation
    fun startActivityForResult(intent: Intent, requestCode: Int) {
        val instrumentation = ActivityThread.currentActivityThread().instrumentation
        instrumentation.addMonitor(object : Instrumentation.ActivityMonitor() {
            override fun onStartActivity(started: Intent): Instrumentation.ActivityResult? {
                if (started !== intent) return null
                instrumentation.removeMonitor(this)
                return answer(started)
            }
        })
        (delegate as StartActivityDelegate).activityContext.startActivityForResult(intent, requestCode)
    }

    private fun answer(intent: Intent): Instrumentation.ActivityResult {
        val request = intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<LoginClient.Request>("request")!!
        val before = AccessToken.getCurrentAccessToken()?.takeIf { it.userId == GraphReplacement.userId }?.permissions.orEmpty()
        // Every permission asked for is granted and none is declined, as a real user may decline
        // some; permissions of a current token for another user are dropped rather than carried
        // over.
        val permissions = request.getPermissions() + before
        val token = AccessToken(GraphReplacement.issueUserToken(permissions), request.getApplicationId(), GraphReplacement.userId,
            permissions, null, null, AccessTokenSource.WEB_VIEW, null, Date(), null)
        return Instrumentation.ActivityResult(Activity.RESULT_OK,
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
    }
}
