/*
 * Wraps FirebaseAuth to read the current user's details and to build streams that follow sign-in
 * state. The getters read auth.currentUser at each call, so their values change as users sign in
 * or out. The observe helpers switchMap over auth state changes. Each change therefore cancels the
 * inner stream built for the previous user and starts a new one.
 */
package com.obvavo.beam.repositories.login

import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import com.obvavo.beam.extensions.isGetResponseUser
import com.obvavo.beam.repositories.NoUserUidException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import io.reactivex.Observable

class AuthStateRepository(private val auth: FirebaseAuth) {

    val userName: String
        get() {
            // Empty string when no user is signed in or the name is missing.
            return auth.currentUser?.displayName ?: ""
        }

    val userEmail: String
        get() {
            // Throws NullPointerException if there is no user or the user has no email.
            return auth.currentUser!!.email!!
        }

    val user: FirebaseUser?
        get() {
            return auth.currentUser
        }

    val uid: String
        get() {
            // Throws NoUserUidException instead of returning null.
            return user?.uid ?: throw NoUserUidException()
        }

    val isUserLoggedIn: Boolean
        get() {
            return auth.currentUser != null
        }

    val isAnonymous: Boolean
        get() {
            // A missing user counts as anonymous.
            return user?.isAnonymous ?: true
        }

    fun observeAuthChanges(): Observable<FirebaseAuth> {
        return RxFirebaseAuth.authStateChanges(auth)
    }

    fun isGetResponseUser(): Boolean {
        return if (isUserLoggedIn) {
            auth.currentUser!!.isGetResponseUser
        } else false
    }

    fun <T> observeOnlyForLoggedInUser(observable: (FirebaseUser) -> Observable<T>): Observable<T> {
        // With no user, the default stream never emits, so subscribers just wait for the next
        // sign-in.
        return observeOnlyForLoggedInUser(observable, { Observable.never<T>() })
    }

    fun <T> observeOnlyForLoggedInUser(observable: (FirebaseUser) -> Observable<T>, noUserObservable: () -> Observable<T>): Observable<T> {
        return observeAuthChanges()
                .switchMap {
                    if (it.currentUser == null) {
                        noUserObservable()
                    } else {
                        observable(it.currentUser!!)
                    }
                }
    }

    fun <T> observeOnlyForNonAnonymousUser(observable: (FirebaseUser) -> Observable<T>): Observable<T> {
        return observeOnlyForNonAnonymousUser(observable, { Observable.never<T>() })
    }

    /**
     * Anonymous users get the same fallback stream as signed-out users.
     */
    fun <T> observeOnlyForNonAnonymousUser(observable: (FirebaseUser) -> Observable<T>, noUserObservable: () -> Observable<T>): Observable<T> {
        return observeAuthChanges()
                .switchMap {
                    if (it.currentUser != null) {
                        if (it.currentUser!!.isAnonymous) {
                            noUserObservable()
                        } else {
                            observable(it.currentUser!!)
                        }
                    } else {
                        noUserObservable()
                    }
                }
    }

}
