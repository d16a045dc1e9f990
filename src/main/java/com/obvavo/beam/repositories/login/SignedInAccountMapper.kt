/*
 * Maps the activity result of the Google sign-in intent to the sign-in Task read from its data
 * Intent. It is the step after startIntent in GoogleLoginRepository.logIn, before
 * SignInTaskUnwrapper.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import io.reactivex.functions.Function
import rx_activity_result2.Result

internal object SignedInAccountMapper : Function<Result<Activity>, Task<GoogleSignInAccount>> {
    override fun apply(result: Result<Activity>) = GoogleSignIn.getSignedInAccountFromIntent(result.data())
}
