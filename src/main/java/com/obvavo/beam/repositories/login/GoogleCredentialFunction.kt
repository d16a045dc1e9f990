/*
 * Builds a Firebase credential from a Google account's ID token, passing no access token, for the
 * Google branch of the login chain.
 */
package com.obvavo.beam.repositories.login

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.GoogleAuthProvider
import io.reactivex.functions.Function

internal object GoogleCredentialFunction : Function<GoogleSignInAccount, AuthCredential> {
    override fun apply(it: GoogleSignInAccount): AuthCredential =
            GoogleAuthProvider.getCredential(it.idToken, null)
}
