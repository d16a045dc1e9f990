/*
 * Runs after the email lookup in the social login chain; it keeps the checked address so the
 * raised exception can carry it, and completes when isGrUser is false.
 */
package com.obvavo.beam.repositories.login

import com.obvavo.beam.models.IsGetResponseUser
import com.obvavo.beam.repositories.UserHasGetResponseAccountException
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

// Fails when the email already belongs to a GetResponse account.
internal class GrUserCheckFunction(private val email: String) : Function<IsGetResponseUser, CompletableSource> {
    override fun apply(it: IsGetResponseUser): CompletableSource =
            if (it.isGrUser) Completable.error(UserHasGetResponseAccountException(email))
            else Completable.complete()

}
