/*
 * Turns the Facebook SDK's callback login into RxJava types. The login functions register a
 * callback on the given CallbackManager and then start the login. The result reaches the callback
 * only through that CallbackManager, which must receive the activity's results. Cancellation is
 * emitted as UserActionCancelledException, so callers handle it in onError. The check functions
 * complete at once when the current access token already holds every requested permission;
 * otherwise they run the matching login and discard the LoginResult.
 */
package com.obvavo.beam.extensions

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obvavo.beam.repositories.UserActionCancelledException
import io.reactivex.Completable
import io.reactivex.Single

fun LoginManager.rxLogInWithReadPermissions(
        callbackManager: CallbackManager,
        activity: Activity,
        permissions: List<String>): Single<LoginResult> = Single.create<LoginResult> { emitter ->
    registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
        override fun onCancel() {
            // Skipping disposed emitters avoids delivering to a subscriber that has already gone.
            if (!emitter.isDisposed) emitter.onError(UserActionCancelledException())
        }

        override fun onError(error: FacebookException) {
            if (!emitter.isDisposed) emitter.onError(error)
        }

        override fun onSuccess(result: LoginResult) {
            if (!emitter.isDisposed) emitter.onSuccess(result)
        }

    })
    // Runs inside Single.create, so each subscription starts a fresh login flow.
    logInWithReadPermissions(activity, permissions)
}

fun LoginManager.rxLogInWithPublishPermissions(
        callbackManager: CallbackManager,
        activity: Activity,
        permissions: List<String>
): Single<LoginResult> = Single.create<LoginResult> { emitter ->
    registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
        override fun onCancel() {
            if (!emitter.isDisposed) emitter.onError(UserActionCancelledException())
        }

        override fun onError(error: FacebookException) {
            if (!emitter.isDisposed) emitter.onError(error)
        }

        override fun onSuccess(result: LoginResult) {
            if (!emitter.isDisposed) emitter.onSuccess(result)
        }
    })
    // Same flow as the read variant, asking for publish permissions instead.
    logInWithPublishPermissions(activity, permissions)
}

fun LoginManager.rxCheckReadPermission(
        callbackManager: CallbackManager,
        activity: Activity,
        vararg permissions: String
): Completable {
    return when {
        // The comparison with true turns a null token or null permission set into the login
        // branch; an empty request with any token completes immediately.
        AccessToken.getCurrentAccessToken()?.permissions?.containsAll(permissions.asList()) == true -> Completable.complete()
        else -> rxLogInWithReadPermissions(callbackManager, activity, permissions.asList()).ignoreElement()
    }
}

fun LoginManager.rxCheckPublishPermission(
        callbackManager: CallbackManager,
        activity: Activity,
        vararg permission: String
): Completable = when {
    AccessToken.getCurrentAccessToken()?.permissions?.containsAll(permission.asList()) == true -> Completable.complete()
    else -> rxLogInWithPublishPermissions(callbackManager, activity, permission.asList()).ignoreElement()
}
