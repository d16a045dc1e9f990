/*
 * Links a Facebook account through the Facebook SDK and records it as a SocialIntegration in
 * IntegrationsRepository. init makes a stored token the SDK's current token. connect reuses the
 * cached profile, or logs in and waits for the profile, then stores the token, user id and
 * picture. checkState compares tokens before calling the Graph API, and disconnect logs out of the
 * SDK before removing the account and its group and page integrations.
 */
package com.obvavo.beam.repositories.integrations

import android.app.Activity
import android.content.Context
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookServiceException
import com.facebook.Profile
import com.facebook.login.LoginManager
import com.obvavo.beam.R
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.extensions.perform
import com.obvavo.beam.extensions.rxLogInWithReadPermissions
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.SHORT_TIMEOUT
import com.obvavo.beam.repositories.database.IntegrationsRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class FbIntegrationRepository(
        private val context: Context,
        private val integrationsRepository: IntegrationsRepository,
        private val callbackManager: CallbackManager
) : IntegrationRepository {
    /**
     * Replaces the SDK token only when it differs from the stored one, so repeated calls for the
     * same integration start no refresh; a null token or id throws.
     */
    override fun init(socialIntegration: SocialIntegration) {
        if (AccessToken.getCurrentAccessToken()?.token != socialIntegration.token) {
            AccessToken.setCurrentAccessToken(
                    AccessToken(socialIntegration.token!!,
                            context.getString(R.string.facebook_app_id),
                            socialIntegration.id!!,
                            null, null, null, null, null, null, null))
            AccessToken.refreshCurrentAccessTokenAsync()
        }
    }

    /**
     * Token and user id are read from the SDK's current token when the profile arrives, after any
     * login has set it; the Completable finishes once the record is added.
     */
    override fun connect(activity: Activity): Completable =
            getProfile(activity)
                    .doOnSuccess { profile ->
                        integrationsRepository.addIntegration(SocialIntegration(
                                name = profile.name!!,
                                typeString = SocialType.FB.name,
                                token = AccessToken.getCurrentAccessToken()!!.token,
                                id = AccessToken.getCurrentAccessToken()!!.userId,
                                imgUrl = profile.getProfilePictureUri(300, 300).toString()
                        ))
                    }.ignoreElement()

    override fun logOut() = LoginManager.getInstance().logOut()

    /**
     * Each step starts only after the one before completes, so a failed removal skips the
     * remaining ones.
     */
    override fun disconnect(key: String): Completable =
            Completable.fromAction { logOut() }
                    .andThen(integrationsRepository.disconnect(key))
                    .andThen(integrationsRepository.disconnect(SocialType.FB_GROUP))
                    .andThen(integrationsRepository.disconnect(SocialType.FB_PAGE))


    /**
     * A token mismatch answers false without a request. Otherwise a successful "me" call gives
     * true, an access-token error gives false, and any other error, such as a network failure,
     * still gives true.
     */
    override fun checkState(socialIntegration: SocialIntegration): Single<Boolean> =
            if (AccessToken.getCurrentAccessToken()?.token != socialIntegration.token) {
                Single.just(false)
            } else {
                GraphRequestRx.request("me")
                        .map(SuccessMapper)
                        .onErrorResumeNext { ex: Throwable -> Observable.just(!ex.isAccessTokenError()) }
                        .firstOrError()
                        .perform()
            }

    /**
     * Graph API error code 190 with HTTP status 400 is the only case counted as an unusable token.
     */
    private fun Throwable.isAccessTokenError() =
            (this is FacebookServiceException)
                    && (this.requestError.errorCode == 190)
                    && (this.requestError.requestStatusCode == 400)

    /**
     * Skips the login only when a profile is cached and the current token is active; otherwise it
     * logs in with the public_profile read permission.
     */
    private fun getProfile(activity: Activity) =
            if (Profile.getCurrentProfile() != null && AccessToken.isCurrentAccessTokenActive()) {
                Single.just(Profile.getCurrentProfile())
            } else {
                LoginManager.getInstance()
                        .rxLogInWithReadPermissions(callbackManager, activity, listOf("public_profile"))
                        .flatMap { rxGetCurrentProfile() }
            }

    /**
     * When no profile is set yet, this waits for the next profile change and fails with a timeout
     * after SHORT_TIMEOUT seconds on the main-thread scheduler.
     */
    private fun rxGetCurrentProfile(): Single<Profile> {
        val profile = Profile.getCurrentProfile()
        return if (profile == null) {
            Single.create(ProfileAwaiter).timeout(SHORT_TIMEOUT, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        } else {
            Single.just(profile)
        }
    }
}
