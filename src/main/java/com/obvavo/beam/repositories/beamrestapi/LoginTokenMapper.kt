/*
 * Rx mapping function that reduces a GR login response to its token string alone.
 */
package com.obvavo.beam.repositories.beamrestapi

import com.obvavo.beam.models.gr.LoginByGrResponse
import io.reactivex.functions.Function

internal object LoginTokenMapper: Function<LoginByGrResponse, String> {
    @Throws(Exception::class)
    override fun apply(response: LoginByGrResponse) = response.token
}
