/*
 * Converts a Facebook LoginResult into a Firebase credential from its access token string, used as
 * the map step of the Facebook login branch.
 */
package com.obvavo.beam.repositories.login

import com.facebook.login.LoginResult
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import io.reactivex.functions.Function

internal object FacebookCredentialFunction : Function<LoginResult, AuthCredential> {
    override fun apply(it: LoginResult): AuthCredential =
            FacebookAuthProvider.getCredential(it.accessToken.token)
}
