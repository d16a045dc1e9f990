/*
 * Connects a Twitter account through the Twitter SDK, stores it as a SocialIntegration, restores
 * the stored session and checks that it still works. All methods share the SDK's single active
 * session, read through TwitterCore's session manager. connect runs login, builds a client from
 * the new session, verifies the account and saves its name, image and "token|secret" token. init
 * rebuilds that session from the stored token, and checkState checks it against the API.
 */
package com.obvavo.beam.repositories.integrations

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.obvavo.beam.R
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.IntegrationProbablyDisconnectedException
import com.obvavo.beam.repositories.UserActionCancelledException
import com.obvavo.beam.repositories.database.IntegrationsRepository
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.SessionManager
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthException
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.OkHttpClient
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

class TwitterRepository(
    private val okHttpClient: OkHttpClient,
    private val integrationsRepository: IntegrationsRepository
) : IntegrationRepository, KoinComponent {
    companion object {
        private const val TWITTER_APP_KEY: String = "YOUR_TWITTER_APP_KEY"
    }

    /**
     * Login and onActivityResult use this one instance, so the result forwarded from the activity
     * reaches the pending authorize callback.
     */
    private val authClient: TwitterAuthClient by lazy { TwitterAuthClient() }

    private val firebaseConfigRepository: FirebaseConfigRepository by inject()

    private fun getSessionManager(): SessionManager<TwitterSession> =
        TwitterCore.getInstance().sessionManager

    private fun getSession(): TwitterSession? = getSessionManager().activeSession

    fun tryInitTwitterSdk(context: Context) {
        // The SDK is initialized only when the remote config supplies a non-empty secret.
        if (firebaseConfigRepository.twitterAppSecret.isNotEmpty()) {
            initSdk(context, TWITTER_APP_KEY, firebaseConfigRepository.twitterAppSecret)
        }
    }

    private fun initSdk(context: Context, key: String, secret: String) {
        Twitter.initialize(
            TwitterConfig.Builder(context)
                .twitterAuthConfig(TwitterAuthConfig(key, secret))
                .build()
        )
    }

    override fun init(socialIntegration: SocialIntegration) {
        // If the active session already holds this integration's token, it is kept. For example,
        // stored "abc|xyz" matches a session with token abc and secret xyz.
        getSession()?.authToken?.let {
            if (it.createToken() == socialIntegration.token) return
        }

        // Splitting "abc|xyz" gives [abc, xyz]. A null token or id throws, and a token without "|"
        // fails on index 1.
        val tokenSet: List<String> = socialIntegration.token!!.split("|")
        getSessionManager().activeSession = TwitterSession(
            TwitterAuthToken(
                tokenSet[0], tokenSet[1]
            ), socialIntegration.id!!.toLong(), socialIntegration.name
        )
    }

    /**
     * The session is read when this method is called, not on subscription. A missing session
     * becomes an error instead of a client.
     */
    fun createTwitterClient(): Single<MyTwitterApiClient> = if (getSession() == null) {
        Single.error(IntegrationProbablyDisconnectedException())
    } else {
        Single.just(
            MyTwitterApiClient(
                okHttpClient,
                getSession()!!,
                get<Context>().getString(R.string.twitter_upload_url)
            )
        )
    }

    /**
     * Login, then credential verification, then saving the integration. The Completable completes
     * only after the save.
     */
    override fun connect(activity: Activity): Completable {
        return login(activity)
            .flatMapObservable {
                createTwitterClient().toObservable()
                    .map { client ->
                        val response = client.getAccountService().verifyCredentials(false, false, false)
                            .execute()
                        // A response without a body fails the chain with the error body's text as
                        // the message.
                        if (response.body() == null) throw Exception(response.errorBody()!!.string())
                        response.body()!!
                    }
                    .perform()
            }
            .singleOrError()
            .doOnSuccess {
                // This is the session the SDK set during login, so the saved token matches the
                // verified account.
                val authToken = getSession()!!.authToken
                integrationsRepository.addIntegration(
                    SocialIntegration(
                        name = it.name,
                        typeString = SocialType.TWITTER.name,
                        token = authToken.createToken(),
                        imgUrl = it.profileImageUrlHttps.replace("_normal", "_400x400"),
                        id = it.id.toString()
                    )
                )
            }
            .ignoreElement()
    }

    override fun disconnect(key: String): Completable {
        // The session is cleared right away, even if the returned Completable is never subscribed.
        logOut()
        return integrationsRepository.disconnect(key)
    }

    override fun logOut() {
        getSessionManager().clearActiveSession()
    }

    override fun checkState(socialIntegration: SocialIntegration): Single<Boolean> {
        return if (getSession() != null && getSession()!!.userId.toString() == socialIntegration.id) {
            // Any non-401 failure, such as a 500, still reports the integration as connected.
            createTwitterClient()
                .map { client ->
                    val response = client.getAccountService().verifyCredentials(false, false, false)
                        .execute()
                    // Only an explicit 401 marks the session as invalid
                    response.isSuccessful || response.code() != 401
                }
                .perform()
        } else {
            // With no session, or a session for another user id, the result is false without a
            // network call.
            Single.just(false)
        }
    }

    /**
     * The hosting activity must forward its results here, or login never emits.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        authClient.onActivityResult(requestCode, resultCode, data)

    // Stored token format: "token|secret"
    private fun TwitterAuthToken.createToken() = "${token}|${secret}"

    private fun login(activity: Activity): Single<TwitterSession> = Single.create { emitter ->
        logOut()
        // Any previous session is cleared first, so authorize always starts a new sign-in.
        authClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(twitterSessionResult: Result<TwitterSession>) {
                // The isDisposed checks skip callbacks that arrive after the subscriber has gone.
                if (!emitter.isDisposed) {
                    emitter.onSuccess(twitterSessionResult.data)
                }
            }

            override fun failure(e: TwitterException) {
                if (!emitter.isDisposed) {
                    // Auth failures are reported as user cancellation; other Twitter errors pass
                    // through unchanged.
                    emitter.onError(if (e is TwitterAuthException) UserActionCancelledException() else e)
                }
            }
        })
    }
}
