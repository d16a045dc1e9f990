/*
 * Reduces an Etsy account to its isLogIn() result, which feeds the Etsy user property.
 */
package com.obvavo.beam.repositories

import com.obvavo.beam.repositories.etsy.EtsyRepository
import io.reactivex.functions.Function

internal object EtsyLoginStateMapper : Function<EtsyRepository.EtsyAccount, Boolean> {
    override fun apply(it: EtsyRepository.EtsyAccount) = it.isLogIn()
}
