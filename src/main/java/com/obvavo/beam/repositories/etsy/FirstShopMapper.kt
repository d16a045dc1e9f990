/*
 * Picks the first shop of an Etsy response; first() throws NoSuchElementException when results is
 * empty.
 */
package com.obvavo.beam.repositories.etsy

import com.obvavo.beam.models.etsy.EtsyResponse
import com.obvavo.beam.models.etsy.EtsyShop
import io.reactivex.functions.Function

internal object FirstShopMapper : Function<EtsyResponse<EtsyShop>, EtsyShop> {

    override fun apply(it: EtsyResponse<EtsyShop>): EtsyShop = it.results.first()

}
