/*
 * Turns a finished Google sign-in Task into its account and throws on failure, so the Rx chain in
 * GoogleLoginRepository.logIn ends in an error.
 */
package com.obvavo.beam.repositories.login

import com.obvavo.beam.repositories.UserActionCancelledException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import io.reactivex.functions.Function

internal object SignInTaskUnwrapper : Function<Task<GoogleSignInAccount>, GoogleSignInAccount> {
    override fun apply(task: Task<GoogleSignInAccount>) =
        if (task.isSuccessful) task.result!!
        else {
            when (val exception = task.exception) {
                is ApiException -> {
                    when (exception.statusCode) {
                        // Status codes 12501 and 13 are reported as UserActionCancelledException;
                        // other ApiExceptions are rethrown unchanged.
                        12501, 13 -> throw UserActionCancelledException()
                        else -> throw exception
                    }
                }
                else -> throw exception!!
            }
        }
}
