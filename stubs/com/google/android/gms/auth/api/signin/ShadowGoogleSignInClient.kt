// Stand-in for Google sign-in (Play services' SignInHubActivity, a program of the device and a
// sign-in service, not rebuilt): under Robolectric, the start command and the tests load this shadow
// of the served GoogleSignInClient. Its sign-in intent is answered as the activity starts: the
// device's Google account (AccountManager, type com.google) comes back as a GoogleSignInAccount with
// the ID token asked for (an unsigned JWT naming the account); with no account to pick, the user
// backs out and the sign-in is cancelled (status 12501).
package com.google.android.gms.auth.api.signin

import android.accounts.AccountManager
import android.app.Activity
import android.app.ActivityThread
import android.app.Instrumentation
import android.content.Intent
import android.util.Base64
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Status
import org.json.JSONObject
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.UUID

@Implements(GoogleSignInClient::class)
class ShadowGoogleSignInClient {
    @RealObject
    private lateinit var client: GoogleSignInClient

    @Implementation
    fun getSignInIntent(): Intent {
        val intent = Intent(client.applicationContext, SignInHubActivity::class.java).setAction("com.google.android.gms.auth.GOOGLE_SIGN_IN")
        val instrumentation = ActivityThread.currentActivityThread().instrumentation
        instrumentation.addMonitor(object : Instrumentation.ActivityMonitor() {
            override fun onStartActivity(started: Intent): Instrumentation.ActivityResult? {
                if (started !== intent) return null
                instrumentation.removeMonitor(this)
                return answer()
            }
        })
        return intent
    }

    private fun answer(): Instrumentation.ActivityResult {
        // The first Google account is taken with no picker, even when the device has several.
        val account = AccountManager.get(client.applicationContext).getAccountsByType("com.google").firstOrNull()
            ?: return Instrumentation.ActivityResult(Activity.RESULT_CANCELED, Intent().putExtra("googleSignInStatus", Status(12501)))
        val options = client.apiOptions
        val id = UUID.nameUUIDFromBytes(account.name.toByteArray()).mostSignificantBits.let { it and Long.MAX_VALUE }.toString()
        val name = account.name.substringBefore('@')
        val now = System.currentTimeMillis() / 1000
        val idToken = options.serverClientId?.takeIf { options.isIdTokenRequested }?.let { audience ->
            listOf(JSONObject().put("alg", "none"), JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                .put("sub", id).put("email", account.name).put("name", name).put("iat", now).put("exp", now + 3600))
                .joinToString(".", postfix = ".") { Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP) }
        }
        // The email is set whether or not the options asked for it; the library gives an account's
        // email only when requestEmail was set.
        val signedIn = GoogleSignInAccount.zab(id, idToken, account.name, name, name, null, null, now + 3600, id, options.scopes.toSet())
        return Instrumentation.ActivityResult(Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", signedIn).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
    }
}
