/*
 * Exposes the instance ID token as a Single through InstanceIdSubscribe, which fetches on every
 * subscription.
 */
package com.obvavo.beam.extensions

import com.google.firebase.iid.FirebaseInstanceId

import io.reactivex.Single

fun FirebaseInstanceId.rxGetToken(): Single<String> {
    return Single.create(InstanceIdSubscribe)
}
