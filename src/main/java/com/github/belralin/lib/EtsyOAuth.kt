/*
 * Signs Etsy API requests with OAuth 1.0a HMAC-SHA1 and runs the three-legged login that gets the
 * user's access token. All state is process-wide. initialize must run before any request, because
 * it sets the lateinit baseUrl. setConsumerCredentials must run before login or signing, because
 * both keys start empty. login chains two tokenRequest calls around the browser step, and both
 * calls and the interceptor go through sign, which builds the Authorization header from the
 * consumer pair plus whatever token pair it is given. After logout the interceptor signs with the
 * consumer pair only.
 */
package com.github.belralin.lib

import android.app.Activity
import android.app.Application
import android.util.Base64
import com.github.belralin.rxweb.RxLoginWebView
import com.github.belralin.web.LoginWebView
import com.obvavo.beam.R
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * OAuth 1.0a for the Etsy API: the three-legged login in the browser, and HMAC-SHA1 signing of
 * every request with the consumer and the user's credentials.
 */
object EtsyOAuth {

    /**
     * Read by tokenRequest; if initialize has not run yet, reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var baseUrl: String
    private var consumerKey = ""
    private var consumerSecret = ""
    /**
     * Built on first use, so only login creates it; requests signed through getInterceptor run on
     * whatever client the interceptor is added to.
     */
    private val client by lazy { OkHttpClient() }

    /**
     * Written only by setCredentials, logout and a successful login.
     */
    var oauthToken: String? = null
        private set
    var oauthTokenSecret: String? = null
        private set

    @JvmStatic
    fun initialize(app: Application) {
        baseUrl = app.getString(R.string.etsy_api_url)
        RxLoginWebView.initialization(app)
    }

    @JvmStatic
    fun setConsumerCredentials(key: String, secret: String) {
        consumerKey = key
        consumerSecret = secret
    }

    @JvmStatic
    fun setCredentials(token: String, secret: String) {
        oauthToken = token
        oauthTokenSecret = secret
    }

    @JvmStatic
    fun logout() {
        oauthToken = null
        oauthTokenSecret = null
    }

    /**
     * The token pair is read on each request, not when the interceptor is created, so a login or
     * logout affects the next call without rebuilding the client.
     */
    @JvmStatic
    fun getInterceptor() = Interceptor { it.proceed(sign(it.request(), oauthToken, oauthTokenSecret)) }

    /**
     * Gets a request token, lets the user allow access on Etsy's login page, then trades the
     * returned verifier for the access token, which becomes the current credentials.
     */
    @JvmStatic
    fun login(activity: Activity, vararg scopes: String): Completable = Single
            .fromCallable {
                // The scopes are joined with spaces and percent-encoded into the query, so scopes
                // "a" and "b" give scope=a%20b, which sign reads back from the URL and signs as a
                // query parameter. No token exists yet, so the signing key ends in a bare &.
                tokenRequest("oauth/request_token?scope=" + encode(scopes.joinToString(" ")), null, null,
                        mapOf("oauth_callback" to LoginWebView.getCallbackUrl(activity)))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { request -> RxLoginWebView.open(activity, request.getValue("login_url")).map { request to it } }
            .observeOn(Schedulers.io())
            .map { (request, callback) ->
                tokenRequest("oauth/access_token", request.getValue("oauth_token"), request.getValue("oauth_token_secret"),
                        mapOf("oauth_verifier" to callback.getValue("oauth_verifier")))
            }
            .doOnSuccess { setCredentials(it.getValue("oauth_token"), it.getValue("oauth_token_secret")) }
            .ignoreElement()

    /**
     * Runs a blocking GET, so it must run off the main thread, as login does on Schedulers.io. The
     * form-encoded reply is split on & and then on the first =, and each side is URL-decoded:
     * "oauth_token=a%2Bb&x" gives {oauth_token=a+b, x=""}. If a key repeats, its last value wins.
     */
    private fun tokenRequest(path: String, token: String?, tokenSecret: String?, extra: Map<String, String>): Map<String, String> {
        client.newCall(sign(Request.Builder().url(baseUrl + path).build(), token, tokenSecret, extra)).execute().use { response ->
            val body = response.body!!.string()
            // The body is read first so it can go into the message; a non-2xx reply throws, which
            // fails login's chain.
            if (!response.isSuccessful) throw IOException("${response.code} $body")
            return body.split("&").filter { it.isNotEmpty() }.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
            }
        }
    }

    /**
     * Returns a copy of the request with only the Authorization header added; its URL and body are
     * unchanged. Entries in extra are put after the defaults, so a matching key replaces a default
     * value.
     */
    private fun sign(request: Request, token: String?, tokenSecret: String?, extra: Map<String, String> = emptyMap()): Request {
        // A sorted map keeps the header parameters in key order. The nonce is a UUID with its
        // dashes removed, and the timestamp is in whole seconds.
        val oauth = sortedMapOf(
                "oauth_consumer_key" to consumerKey,
                "oauth_nonce" to UUID.randomUUID().toString().replace("-", ""),
                "oauth_signature_method" to "HMAC-SHA1",
                "oauth_timestamp" to (System.currentTimeMillis() / 1000).toString(),
                "oauth_version" to "1.0")
        token?.let { oauth["oauth_token"] = it }
        // Extra entries such as oauth_callback or oauth_verifier go into both the signature base
        // and the header.
        oauth.putAll(extra)
        val url = request.url
        // Header and query parameters are pooled and encoded before sorting, as the base string
        // needs. A query parameter with no value, like ?flag, counts as flag=.
        val params = oauth.map { encode(it.key) to encode(it.value) } +
                (0 until url.querySize).map { encode(url.queryParameterName(it)) to encode(url.queryParameterValue(it) ?: "") }
        // The base string is METHOD&encoded-url&encoded-params, with the query and fragment
        // removed from the URL. Pairs sort by encoded key, then by value as a string, so a=2 and
        // a=10 become a=10&a=2.
        val baseString = listOf(request.method, url.newBuilder().query(null).fragment(null).build().toString(),
                params.sortedWith(compareBy({ it.first }, { it.second })).joinToString("&") { "${it.first}=${it.second}" })
                .joinToString("&") { encode(it) }
        val mac = Mac.getInstance("HmacSHA1")
        // The key is the encoded consumer secret and the encoded token secret joined by &, with an
        // empty token secret when none is given.
        mac.init(SecretKeySpec("${encode(consumerSecret)}&${encode(tokenSecret ?: "")}".toByteArray(), "HmacSHA1"))
        // Added only after the base string is built, so the signature never covers itself. NO_WRAP
        // keeps the value on one header line.
        oauth["oauth_signature"] = Base64.encodeToString(mac.doFinal(baseString.toByteArray()), Base64.NO_WRAP)
        // header() replaces any Authorization already set on the request.
        return request.newBuilder()
                .header("Authorization", "OAuth " + oauth.entries.joinToString(", ") { "${encode(it.key)}=\"${encode(it.value)}\"" })
                .build()
    }

    /**
     * URLEncoder encodes form-style, so its output is adjusted to RFC 3986: a space becomes %20
     * rather than +, * becomes %2A and ~ stays literal. For example, "a b*~" gives a%20b%2A~.
     */
    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
            .replace("+", "%20").replace("*", "%2A").replace("%7E", "~")
}
