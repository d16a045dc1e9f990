/*
 * Wraps the Retrofit-generated BeamRestApi so callers get Rx streams. Most methods first fetch the
 * current Firebase user's ID token and pass it as the first argument of the matching API call, and
 * most then move delivery to the Android main thread. Login and the email check need no token.
 * Funnel lists pass through EnabledFunnelFilter and login responses through LoginTokenMapper.
 */
package com.obvavo.beam.repositories.beamrestapi

import android.content.Context
import com.pritenor.rxfirebase2.auth.RxFirebaseUser
import com.obvavo.beam.R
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
import com.obvavo.beam.models.gr.SubscriptionStatusResponse
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class BeamRestApiRepository(okHttpClient: OkHttpClient,
                            private val authStateRepository: AuthStateRepository) : KoinComponent {

    /**
     * Built once, at construction. The base URL is read from a string resource through a Context
     * fetched from Koin, so Koin must provide a Context before this class is created. createAsync
     * runs each call on OkHttp's own threads, so no subscribeOn is needed.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(get<Context>().getString(R.string.beam_rest_api_url))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(okHttpClient)
            .build()

    private val api: BeamRestApi = retrofit.create(BeamRestApi::class.java)

    /**
     * Needs no Firebase user. LoginTokenMapper reduces the response to its token string.
     */
    fun logInGr(login: String, password: String): Single<String> = api.loginByGr(LoginByGrRequest(login, password))
            .map(LoginTokenMapper)
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * user!! is evaluated when this method is called, so with no signed-in user it throws at once
     * instead of emitting an error. Passing false lets Firebase reuse a cached, unexpired token.
     * This method has no observeOn, so results arrive on the thread that completed the request.
     */
    fun subscriptionStatus(): Single<SubscriptionStatusResponse> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getSubscriptionStatus(it) }

    fun getGrToken(): Single<GrAuthorization> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getGrToken(it) }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Filtering runs inside flatMap, so callers only ever receive funnels whose status is ENABLED.
     */
    fun getGrFunnels(): Single<List<GrFunnel>> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getGrFunnels(it).map(EnabledFunnelFilter) }
            .observeOn(AndroidSchedulers.mainThread())

    fun getGrShops(): Single<List<GrShop>> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getGrShops(it) }
            .observeOn(AndroidSchedulers.mainThread())

    fun getGrProducts(shopId: String, page: Int): Single<GrPageWrapper<List<GrProduct>>> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getGrProducts(it, shopId, page) }
            .observeOn(AndroidSchedulers.mainThread())

    fun getGrFunnelDetails(autofunnelId: String): Single<GrFunnelDetails> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getGrFunnelDetails(it, autofunnelId) }
            .observeOn(AndroidSchedulers.mainThread())

    fun getGrFunnelLandingPages(autofunnelId: String): Single<List<LandingPageUrl>> = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMap { api.getGrFunnelLandingPages(it, autofunnelId) }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits no value. A failure in either the token fetch or the link call reaches onError.
     */
    fun autofunnelLinkMultimedia(funnelId: String, fileId: String): Completable = RxFirebaseUser.getIdToken(authStateRepository.user!!, false)
            .flatMapCompletable {
                api.autofunnelLinkMultimedia(it, funnelId, AutofunnelLinkMultimediaRequest(fileId))
            }
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Like logInGr, this sends no token, and the email is passed unchanged.
     */
    fun checkEmailInGetresponse(email: String): Single<IsGetResponseUser> = api.checkEmailInGetResponse(email)
            .observeOn(AndroidSchedulers.mainThread())
}
