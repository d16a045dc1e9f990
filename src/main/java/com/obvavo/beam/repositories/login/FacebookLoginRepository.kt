/*
 * Starts a Facebook login from the given activity, asking for email and public profile read
 * permissions, and returns the outcome as a Single built by the rxLogInWithReadPermissions
 * extension on LoginManager.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obvavo.beam.extensions.rxLogInWithReadPermissions
import io.reactivex.Single

class FacebookLoginRepository {

    /**
     * One callback manager is created per repository and passed to every logIn call.
     */
    var callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun logIn(activity: Activity): Single<LoginResult> {
        return LoginManager.getInstance().rxLogInWithReadPermissions(
            callbackManager = callbackManager,
            activity = activity,
            permissions = listOf("email", "public_profile")
        )
    }
}
