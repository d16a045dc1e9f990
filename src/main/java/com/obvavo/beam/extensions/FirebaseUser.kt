/*
 * Reads profile details from a Firebase user: a cache-busting photo URL, whether it signed in
 * through GetResponse, and an email taken from its providers.
 */
package com.obvavo.beam.extensions

import android.net.Uri

import com.obvavo.beam.repositories.login.LoginMethod
import com.google.firebase.auth.FirebaseUser

import java.util.Date

/**
 * The current time as a query value makes each returned URL distinct; a Facebook provider entry
 * wins over photoUrl, and the result is null when neither exists.
 */
fun FirebaseUser.noCachePhotoUrl(): Uri? {
    val time = Date().time.toString()
    return providerData
        .find { it.providerId == "facebook.com" }
        ?.let { Uri.parse("https://graph.facebook.com/${it.uid}/picture?height=300&tsnocache=$time") }
        ?: photoUrl
            ?.buildUpon()
            ?.appendQueryParameter("tsnocache", time)
            ?.build()
}

val FirebaseUser.isGetResponseUser: Boolean
    get() = !isAnonymous && loginMethod == LoginMethod.GETRESPONSE

/**
 * Takes the login method from the last provider entry, so last() throws if providerData is empty.
 */
private val FirebaseUser.loginMethod: LoginMethod
    get() = providerData
        .last()
        .run { providerId }
        .let { LoginMethod.getMethod(it) }

/**
 * Returns the first non-empty provider email, or an empty string when none has one.
 */
fun FirebaseUser.providerEmail(): String = providerData.firstOrNull { !it.email.isNullOrEmpty() }
    ?.email ?: ""
