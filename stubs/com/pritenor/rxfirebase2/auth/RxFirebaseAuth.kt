// Stand-in for rxfirebase2's auth wrappers (not served): Rx over the FirebaseAuth stand-in
package com.pritenor.rxfirebase2.auth

import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable
import io.reactivex.Single

object RxFirebaseAuth {

    /** Emits the auth object now and on every sign-in and sign-out. */
    @JvmStatic
    fun authStateChanges(auth: FirebaseAuth): Observable<FirebaseAuth> = Observable.create { emitter ->
        val listener = FirebaseAuth.AuthStateListener { emitter.onNext(it) }
        emitter.setCancellable { auth.removeAuthStateListener(listener) }
        auth.addAuthStateListener(listener)
    }

    @JvmStatic
    fun signInAnonymously(auth: FirebaseAuth): Single<AuthResult> = Single.fromCallable { auth.signInAnonymously() }

    @JvmStatic
    fun signInWithCustomTokenAuthResult(auth: FirebaseAuth, token: String): Single<AuthResult> =
        Single.fromCallable { auth.signInWithCustomToken(token) }

    @JvmStatic
    fun signInWithCredentialAuthResult(auth: FirebaseAuth, credential: AuthCredential): Single<AuthResult> =
        Single.fromCallable { auth.signInWithCredential(credential) }
}
