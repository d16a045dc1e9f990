package com.obvavo.beam.repositories.stats

import com.facebook.FacebookServiceException
import com.obvavo.beam.repositories.IntegrationProbablyDisconnectedException
import com.obvavo.beam.repositories.integrations.IntegrationStateRepository
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The error still reaches subscribers; this only flags the integration state for a re-check.
 */
fun <T> Observable<T>.checkIntegrationError(integrationStateRepository: IntegrationStateRepository) =
        doOnError {
            if (it is IntegrationProbablyDisconnectedException) {
                integrationStateRepository.shouldCheckState()
            }
        }

fun <T> Observable<T>.mapFbException(): Observable<T> {
    // Only the matching Facebook error is replaced; every other error is re-emitted unchanged.
    return onErrorResumeNext { ex: Throwable ->
        Observable.error<T>(when {
            isPostRemoved(ex) -> RemovedPostException()
            else -> ex
        })
    }
}

fun <T> Single<T>.checkIntegrationError(integrationStateRepository: IntegrationStateRepository) =
        doOnError {
            if (it is IntegrationProbablyDisconnectedException) {
                integrationStateRepository.shouldCheckState()
            }
        }

/**
 * Requires both a 400 request status and error code 100; either alone is not treated as a removed
 * post.
 */
private fun isPostRemoved(ex: Throwable) = ex is FacebookServiceException &&
        ex.requestError.requestStatusCode == 400 && ex.requestError.errorCode == 100
