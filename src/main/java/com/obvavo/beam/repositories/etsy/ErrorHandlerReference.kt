/*
 * Error callback that passes any throwable to the repository's handleErrorAndShowNothing, for use
 * when subscribing to Rx streams.
 */
package com.obvavo.beam.repositories.etsy

import com.obvavo.beam.repositories.ErrorHandlerRepository

internal class ErrorHandlerReference(private val repository: ErrorHandlerRepository) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        repository.handleErrorAndShowNothing(throwable)
    }

}
