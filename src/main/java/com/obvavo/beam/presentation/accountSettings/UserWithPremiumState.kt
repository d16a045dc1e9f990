/*
 * Groups a Firebase user with two boolean flags, isPremium and isGetResponseUser, compared by
 * value.
 */
package com.obvavo.beam.presentation.accountSettings

import com.google.firebase.auth.FirebaseUser

data class UserWithPremiumState(val user: FirebaseUser, val isPremium: Boolean, val isGetResponseUser: Boolean)
