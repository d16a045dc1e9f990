/*
 * Serves as the user-property subscription's error consumer, handing each throwable to
 * handleErrorAndShowNothing.
 */
package com.obvavo.beam.repositories

internal class ErrorHandlerConsumer(val errorHandlerRepository: ErrorHandlerRepository) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = errorHandlerRepository.handleErrorAndShowNothing(throwable)
}
