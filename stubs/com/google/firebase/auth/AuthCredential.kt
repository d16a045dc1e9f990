// Stand-in for Firebase Auth credentials (not served): the provider and the token it signed the user in with
package com.google.firebase.auth

class AuthCredential internal constructor(internal val provider: String, internal val token: String?)

object FacebookAuthProvider {
    @JvmStatic fun getCredential(accessToken: String) = AuthCredential("facebook.com", accessToken)
}

object GoogleAuthProvider {
    /**
     * This stub accepts both tokens being null; Firebase's GoogleAuthProvider rejects that.
     */
    @JvmStatic fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", idToken ?: accessToken)
}
