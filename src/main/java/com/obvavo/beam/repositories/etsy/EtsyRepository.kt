/*
 * Connects the app to Etsy: an OkHttp client with the EtsyOAuth interceptor backs a lazily built
 * Retrofit API, and the account stored in Firebase under users/<uid>/etsy/ drives the OAuth token
 * state. Call initialization first. It initializes EtsyOAuth, applies the consumer key from remote
 * config, and then keeps the token credentials in step with every account change. After login,
 * saveCredentials writes the current OAuth token and secret, along with the shop details, back to
 * Firebase. refreshShopData later re-reads the shop to update those details.
 */
package com.obvavo.beam.repositories.etsy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.R
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.models.etsy.EtsyShop
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.data.LocalDataRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.github.belralin.lib.EtsyOAuth
import com.google.firebase.database.FirebaseDatabase
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import org.koin.core.KoinComponent
import org.koin.core.get
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

class EtsyRepository(baseOkHttpClient: OkHttpClient,
                     private val authStateRepository: AuthStateRepository,
                     private val localDataRepository: LocalDataRepository,
                     private val localSettingsRepository: LocalSettingsRepository,
                     private val firebaseConfigRepository: FirebaseConfigRepository,
                     private val errorHandlerRepository: ErrorHandlerRepository,
                     private val database: FirebaseDatabase) : KoinComponent {

    companion object {
        /**
         * Shop id put into every emitted account while the etsyFakeShop setting is on.
         */
        private const val FAKE_SHOP_ID = "6076113"
    }

    data class EtsyAccount(val token: String? = null,
                           val secret: String? = null,
                           val shopName: String? = null,
                           val shopId: String? = null,
                           val shopIcon: String? = null) {
        /**
         * An account counts as logged in only when both token and secret are present; the shop
         * fields are not checked.
         */
        fun isLogIn() = (token != null) && (secret != null)
    }

    private val okHttpClient = baseOkHttpClient.newBuilder()
            .addInterceptor(EtsyOAuth.getInterceptor())
            .build()

    /**
     * Built on first use, with the base URL read from resources through the Koin-provided Context,
     * so Koin must supply a Context before any API call.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
                .baseUrl(get<Context>().getString(R.string.etsy_api_url))
                .build()
    }

    private val api by lazy { retrofit.create(EtsyApi::class.java) }

    private fun etsyDatabaseReference(uid: String) = database.getReference("users/$uid/etsy/")

    object NoShops : Throwable()

    fun initialization(app: Application) {
        EtsyOAuth.initialize(app)
        tryInit()
        // Each account emission either sets the stored token credentials or logs EtsyOAuth out;
        // stream errors go to ErrorHandlerReference.
        observeEtsyAccount().subscribe(OAuthCredentialsSetter, ErrorHandlerReference(errorHandlerRepository))
    }

    fun tryInit() {
        // An empty consumer key skips setup and leaves any earlier consumer credentials untouched;
        // callers can call this again once the key is available.
        if (firebaseConfigRepository.etsyConsumerKey.isNotEmpty()) {
            EtsyOAuth.setConsumerCredentials(firebaseConfigRepository.etsyConsumerKey,
                    firebaseConfigRepository.etsyConsumerSecret)
        }
    }

    fun observeEtsyAccount() = authStateRepository.observeOnlyForLoggedInUser {
        RxFirebaseDatabase.dataChanges(etsyDatabaseReference(it.uid))
                .map(AccountFromSnapshotMapper)
    }.map {
        // Runs after mapping, so even an empty logged-out account gets the fake shop id.
        if (localSettingsRepository.etsyFakeShop) {
            it.copy(shopId = FAKE_SHOP_ID)
        } else {
            it
        }
    }


    fun login(activity: Activity) = EtsyOAuth.login(activity,
            "email_r", "listings_r")

    /**
     * Stores the token and secret EtsyOAuth holds right now, not those of a stored account, so
     * call it only after a successful login; a null token throws.
     */
    fun saveCredentials(shop: EtsyShop) = etsyDatabaseReference(authStateRepository.uid).run {
        RxFirebaseDatabase.setValue(this, EtsyAccount(
                EtsyOAuth.oauthToken!!,
                EtsyOAuth.oauthTokenSecret!!,
                shop.name,
                shop.id,
                shop.iconFullUrl))
    }

    fun getListingsWithImage(shopId: String, limit: Int, keywords: String? = null, page: Int = 1)
            = api.getListingsWithImage(shopId, limit, keywords, page)

    fun getImagesForShop(shopId: String, limit: Int, keywords: String? = null)
            = api.getListingsWithImage(shopId, limit, keywords)
            .map(ListingImageMapper)
            .perform()

    fun getUserShop() = api.getUserShop().perform()

    /**
     * Keeps only the first shop of the response; an empty result fails the stream through
     * FirstShopMapper.
     */
    private fun getShop(id: String) = api.getShop(id).perform().map(FirstShopMapper)

    @Throws(IOException::class)
    fun saveImage(bitmap: Bitmap): File {
        return localDataRepository.createEtsyFile().apply {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so the quality 100 hint has no effect; the bytes are appended to
            // the file that createEtsyFile returns.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val array = stream.toByteArray()
            appendBytes(array)
        }
    }

    fun shouldShow(): Boolean = firebaseConfigRepository.enableEtsy

    /**
     * Reads the current account once. A logged-out account ends the chain empty; otherwise the
     * shop is fetched again by id, and its name, id and icon are saved again with the current
     * OAuth tokens.
     */
    fun refreshShopData() = observeEtsyAccount().firstOrError()
            .filter(LoggedInFilter)
            .flatMapSingle { getShop(it.shopId!!) }
            .flatMapCompletable { saveCredentials(it) }
            .subscribe(NoOpAction, ShopErrorHandlerReference(errorHandlerRepository))

    /**
     * Clears the local OAuth state first, then deletes the stored account node, which the account
     * stream then maps to an empty account.
     */
    fun logOutAndRemove() {
        EtsyOAuth.logout()
        etsyDatabaseReference(authStateRepository.uid).removeValue()
    }

    fun logOut() = EtsyOAuth.logout()

    /**
     * An empty keywords string is sent as null.
     */
    fun getListings(shopId: String, limit: Int, keywords: String) =
            api.getListings(shopId, limit, keywords.ifEmpty { null }).perform()
}
