/*
 * Error callback for the shop refresh; it passes any throwable to handleErrorAndShowNothing, the
 * same as ErrorHandlerReference.
 */
package com.obvavo.beam.repositories.etsy

import com.obvavo.beam.repositories.ErrorHandlerRepository

internal class ShopErrorHandlerReference(private val repository: ErrorHandlerRepository) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        repository.handleErrorAndShowNothing(throwable)
    }

}
