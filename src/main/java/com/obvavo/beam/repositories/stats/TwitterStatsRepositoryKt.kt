/*
 * Helpers that classify Retrofit HTTP errors from Twitter calls, so the repository's Single chains
 * share one translation rule.
 */
@file:JvmName("TwitterStatsRepositoryKt")

package com.obvavo.beam.repositories.stats

import io.reactivex.Single

import retrofit2.HttpException

// Maps HTTP 404 to RemovedPostException and HTTP 401 to IntegrationProbablyDisconnectedException.
fun <T> Single<T>.mapTwitterException(): Single<T> = onErrorResumeNext(RemovedOrDisconnectedErrorMapper())

/**
 * False for any non-HTTP throwable, such as a network I/O failure.
 */
internal fun isPostRemoved(ex: Throwable): Boolean = ex is HttpException && ex.code() == 404

internal fun isUnauthenticated(ex: Throwable): Boolean = ex is HttpException && ex.code() == 401
