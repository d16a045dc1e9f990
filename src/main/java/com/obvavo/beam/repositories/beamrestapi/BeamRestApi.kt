/*
 * Declares the Retrofit endpoints of the Beam backend under the v1 path. Each call returns an
 * RxJava Single, or a Completable for the multimedia link call, so no request runs until it is
 * subscribed. Most calls authenticate with a "token" header, but the email check and the login
 * call send none. Autofunnel and shop ids travel as query parameters.
 */
package com.obvavo.beam.repositories.beamrestapi

import com.obvavo.beam.models.IsGetResponseUser
import com.obvavo.beam.models.gr.AutofunnelLinkMultimediaRequest
import com.obvavo.beam.models.gr.GrAuthorization
import com.obvavo.beam.models.gr.GrFunnel
import com.obvavo.beam.models.gr.GrFunnelDetails
import com.obvavo.beam.models.gr.GrPageWrapper
import com.obvavo.beam.models.gr.GrProduct
import com.obvavo.beam.models.gr.GrShop
import com.obvavo.beam.models.gr.LandingPageUrl
import com.obvavo.beam.models.gr.LoginByGrRequest
import com.obvavo.beam.models.gr.LoginByGrResponse
import com.obvavo.beam.models.gr.SubscriptionStatusResponse
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface BeamRestApi {

    @GET("v1/getresponse_token")
    fun getGrToken(
            @Header("token") token: String
    ): Single<GrAuthorization>

    @GET("v1/subscription_status")
    fun getSubscriptionStatus(
            @Header("token") token: String
    ): Single<SubscriptionStatusResponse>

    /**
     * Needs no token header, and the email goes as a query parameter, so it appears in the request
     * URL.
     */
    @GET("v1/getresponse_email_check")
    fun checkEmailInGetResponse(
            @Query("email") email: String
    ): Single<IsGetResponseUser>

    @GET("v1/getresponse_all_autofunnels")
    fun getGrFunnels(
            @Header("token") token: String
    ): Single<List<GrFunnel>>

    /**
     * Details and landing pages take the same autofunnel_id query, but details yields one object
     * and landing pages yield a list.
     */
    @GET("v1/getresponse_autofunnel_details")
    fun getGrFunnelDetails(
            @Header("token") token: String,
            @Query("autofunnel_id") autofunnelId: String
    ): Single<GrFunnelDetails>

    @GET("v1/getresponse_autofunnel_landing_pages")
    fun getGrFunnelLandingPages(
            @Header("token") token: String,
            @Query("autofunnel_id") autofunnelId: String
    ): Single<List<LandingPageUrl>>

    @GET("v1/getresponse_shops")
    fun getGrShops(
            @Header("token") token: String
    ): Single<List<GrShop>>

    /**
     * The page parameter picks which page of the shop's products is returned, and each call yields
     * only that page inside GrPageWrapper.
     */
    @GET("v1/getresponse_products")
    fun getGrProducts(
            @Header("token") token: String,
            @Query("shop_id") shopId: String,
            @Query("page") page: Int
    ): Single<GrPageWrapper<List<GrProduct>>>

    /**
     * Sends the request object as the body with no token header, and the reply is parsed into
     * LoginByGrResponse.
     */
    @POST("v1/getresponse_login")
    fun loginByGr(
            @Body loginByGrRequest: LoginByGrRequest
    ): Single<LoginByGrResponse>

    /**
     * Combines the token header, the autofunnel_id query and a body, and as a Completable it
     * reports only success or error, with no response body parsed.
     */
    @POST("v1/getresponse_autofunnel_link_multimedia")
    fun autofunnelLinkMultimedia(
            @Header("token") token: String,
            @Query("autofunnel_id") autofunnelId: String,
            @Body autofunnelLinkMultimediaRequest: AutofunnelLinkMultimediaRequest
    ): Completable
}
