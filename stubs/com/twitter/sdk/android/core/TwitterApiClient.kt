// Stand-in for Twitter Kit's API client (not served): its own services answer locally; getService hands the app's Retrofit interfaces to Retrofit
package com.twitter.sdk.android.core

import com.twitter.sdk.android.core.services.AccountService
import com.twitter.sdk.android.core.services.MediaService
import com.twitter.sdk.android.core.services.StatusesService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class TwitterApiClient(session: TwitterSession, client: OkHttpClient) {
    private val retrofit = Retrofit.Builder().baseUrl("https://api.twitter.com/").client(client)
        .addConverterFactory(GsonConverterFactory.create()).build()
    private val accountService = AccountService(session)
    val statusesService = StatusesService(session)
    val mediaService = MediaService()

    fun getAccountService() = accountService

    /**
     * Makes a new service on every call; Twitter Kit caches one per interface.
     */
    open fun <T> getService(cls: Class<T>): T = retrofit.create(cls)
}
