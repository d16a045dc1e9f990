/*
 * Error mapper for Single.onErrorResumeNext that translates Twitter HTTP failures into app
 * exceptions. It re-emits each error as a failed Single and never recovers.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.repositories.IntegrationProbablyDisconnectedException

import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class RemovedOrDisconnectedErrorMapper<T> : Function<Throwable, SingleSource<out T>> {
    override fun apply(ex: Throwable): SingleSource<out T> {
        // Checked in order: 404 becomes RemovedPostException, 401 becomes
        // IntegrationProbablyDisconnectedException, and any other throwable, including other HTTP
        // codes, passes through unchanged.
        val beamException = when {
            isPostRemoved(ex) -> RemovedPostException()
            isUnauthenticated(ex) -> IntegrationProbablyDisconnectedException()
            else -> ex
        }
        return Single.error(beamException)
    }
}
