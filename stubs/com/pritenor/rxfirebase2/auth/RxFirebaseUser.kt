// Stand-in for rxfirebase2's user wrappers (not served): Rx over the FirebaseUser stand-in
package com.pritenor.rxfirebase2.auth

import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import io.reactivex.Completable
import io.reactivex.Single

object RxFirebaseUser {

    /** A fresh token each time, so [forceRefresh] changes nothing. */
    @JvmStatic
    fun getIdToken(user: FirebaseUser, forceRefresh: Boolean): Single<String> = Single.fromCallable { user.idToken() }

    @JvmStatic
    fun delete(user: FirebaseUser): Completable = Completable.fromAction { FirebaseAuth.getInstance().delete(user) }

    @JvmStatic
    fun reauthenticate(user: FirebaseUser, credential: AuthCredential): Completable =
        Completable.fromAction { FirebaseAuth.getInstance().reauthenticate(user, credential) }
}
