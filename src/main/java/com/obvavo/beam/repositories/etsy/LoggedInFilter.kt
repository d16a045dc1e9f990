/*
 * Keeps only accounts where isLogIn holds, meaning both token and secret are present.
 */
package com.obvavo.beam.repositories.etsy

import io.reactivex.functions.Predicate

internal object LoggedInFilter : Predicate<EtsyRepository.EtsyAccount> {

    override fun test(it: EtsyRepository.EtsyAccount): Boolean = it.isLogIn()

}
