/*
 * Applies each account to EtsyOAuth: a token and secret pair becomes its credentials, and anything
 * else logs it out.
 */
package com.obvavo.beam.repositories.etsy

import com.github.belralin.lib.EtsyOAuth
import io.reactivex.functions.Consumer

internal object OAuthCredentialsSetter : Consumer<EtsyRepository.EtsyAccount> {

    override fun accept(account: EtsyRepository.EtsyAccount) {
        if (account.isLogIn()) {
            EtsyOAuth.setCredentials(account.token!!, account.secret!!)
        } else {
            EtsyOAuth.logout()
        }
    }

}
