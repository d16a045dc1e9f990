/*
 * Drives Google sign-in by building options that request an ID token, the email and the email
 * scope, then launching the sign-in intent through RxActivityResult. The activity result passes
 * through SignedInAccountMapper and SignInTaskUnwrapper to become an account or an error. logOut
 * builds a client with the same options before signing out.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import android.content.Context
import com.obvavo.beam.R
import com.obvavo.beam.extensions.perform
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import io.reactivex.Single
import rx_activity_result2.RxActivityResult

class GoogleLoginRepository {

    /**
     * singleOrError makes the Single fail if the result stream ends without an item or emits more
     * than one.
     */
    fun logIn(activity: Activity): Single<GoogleSignInAccount> =
        RxActivityResult.on(activity)
            .startIntent(GoogleSignIn.getClient(activity, googleSignInOptions(activity)).signInIntent)
            .map(SignedInAccountMapper)
            .map(SignInTaskUnwrapper)
            .singleOrError()
            .perform()


    fun logOut(context: Context) {
                // The Task returned by signOut is dropped, so the caller gets no completion or
                // failure signal.
                GoogleSignIn.getClient(context,googleSignInOptions(context)).signOut()
    }

    private fun googleSignInOptions(context: Context): GoogleSignInOptions =
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(context.getString(R.string.googleWebClientId))
            .requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/userinfo.email"))
            .build()


}
