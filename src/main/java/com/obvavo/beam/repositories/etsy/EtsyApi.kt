/*
 * Declares the Retrofit endpoints for reading a shop and its active listings, and each call
 * returns a Single that emits the wrapped response once.
 */
package com.obvavo.beam.repositories.etsy

import com.obvavo.beam.models.etsy.EtsyListing
import com.obvavo.beam.models.etsy.EtsyResponse
import com.obvavo.beam.models.etsy.EtsyShop

import io.reactivex.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface EtsyApi{
    @GET("shops/{shopId}")
    fun getShop(@Path("shopId") shopId : String) : Single<EtsyResponse<EtsyShop>>

    @GET("shops/__SELF__")
    fun getUserShop() : Single<EtsyResponse<EtsyShop>>

    /**
     * Keywords are sent without URL-encoding, so callers must encode them, and a null value leaves
     * the parameter out.
     */
    @GET("shops/{shopId}/listings/active?fields=")
    fun getListings(@Path("shopId") shopId : String, @Query("limit") limit : Int, @Query("keywords", encoded = true) keywords : String?): Single<EtsyResponse<EtsyListing>>

    /**
     * Requests images along with a reduced set of listing fields, and pages from 1 unless the
     * caller passes a page.
     */
    @GET("shops/{shopId}/listings/active?includes=Images&fields=listing_id,title,price,currency_code")
    fun getListingsWithImage(@Path("shopId") shopId : String, @Query("limit") limit : Int, @Query("keywords", encoded = true) keywords : String?, @Query("page") page : Int = 1): Single<EtsyResponse<EtsyListing>>
}
