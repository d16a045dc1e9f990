/*
 * Signs users in to Firebase Auth by several routes and ends the session again. Facebook and
 * Google logins go through performLoginBy, which turns the provider result into an AuthCredential.
 * performLogin then signs in with that credential, logs analytics for new accounts and rejects
 * emails that the GetResponse check reports as taken. GetResponse and custom-token logins instead
 * exchange a token for a Firebase session. Each login path ends in logUserId, and re-login and
 * reauthentication launch activities through RxActivityResult, mapping their result codes to
 * success or UserActionCancelledException.
 */
package com.obvavo.beam.repositories.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pritenor.rxfirebase2.auth.RxFirebaseAuth
import com.pritenor.rxfirebase2.auth.RxFirebaseUser
import com.obvavo.beam.extensions.isGetResponseUser
import com.obvavo.beam.extensions.providerEmail
import com.obvavo.beam.models.local.ReLoginReason
import com.obvavo.beam.presentation.login.gr.LoginGrActivity
import com.obvavo.beam.presentation.reLogin.ReLoginActivity
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.obvavo.beam.repositories.data.SharedPreferencesRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.integrations.FbIntegrationRepository
import com.obvavo.beam.repositories.integrations.InstagramRepository
import com.obvavo.beam.repositories.integrations.TwitterRepository
import com.obvavo.beam.repositories.notifications.NotificationsScheduler
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import rx_activity_result2.RxActivityResult

/**
 * beamRestApiRepository and apiRepository have the same type; the first serves the GetResponse
 * login and the second the email check in performLogin.
 */
class AuthenticationRepository(
        private val context: Context,
        private val authStateRepository: AuthStateRepository,
        private val fbIntegrationRepository: FbIntegrationRepository,
        private val twitterRepository: TwitterRepository,
        private val instagramRepository: InstagramRepository,
        private val facebookLoginRepository: FacebookLoginRepository,
        private val googleLoginRepository: GoogleLoginRepository,
        private val beamRestApiRepository: BeamRestApiRepository,
        private val sharedPreferencesRepository: SharedPreferencesRepository,
        private val notificationsScheduler: NotificationsScheduler,
        private val analyticsRepository: AnalyticsRepository,
        private val etsyRepository: EtsyRepository,
        private val apiRepository: BeamRestApiRepository,
        private val firebaseAuth: FirebaseAuth
) {

    /**
     * Only FACEBOOK and GOOGLE have an activity-driven flow here; GETRESPONSE yields a failing
     * Single with UnsupportedOperationException rather than throwing at call time.
     */
    private fun performLoginBy(activity: Activity, type: LoginMethod): Single<AuthCredential> =
            when (type) {
                LoginMethod.FACEBOOK -> facebookLoginRepository.logIn(activity)
                        .map(FacebookCredentialFunction)
                LoginMethod.GOOGLE -> googleLoginRepository.logIn(activity)
                        .map(GoogleCredentialFunction)
                LoginMethod.GETRESPONSE -> Single.error(UnsupportedOperationException())
            }

    /**
     * The REST login returns the custom token passed to Firebase, and the registration event is
     * tagged "getresponse" because this path has no provider id to read.
     */
    fun performLoginByGr(login: String, password: String): Completable =
            beamRestApiRepository.logInGr(login, password)
                    .flatMap { RxFirebaseAuth.signInWithCustomTokenAuthResult(firebaseAuth, it) }
                    .doOnSuccess { logAccountCreatedEvent(it, "getresponse") }
                    .ignoreElement()
                    .doOnComplete { logUserId() }

    /**
     * Same custom-token sign-in as the GetResponse path but without the REST exchange, tagged
     * "debug" for analytics.
     */
    fun performLoginByCustomToken(token: String): Completable =
            RxFirebaseAuth.signInWithCustomTokenAuthResult(firebaseAuth, token)
                    .doOnSuccess { logAccountCreatedEvent(it, "debug") }
                    .ignoreElement()
                    .doOnComplete { logUserId() }

    /**
     * The email check runs after the Firebase sign-in, so a rejected GetResponse email fails the
     * Completable while a Firebase session already exists; a null additionalUserInfo, providerId
     * or user throws inside the lambda and surfaces as a stream error.
     */
    fun performLogin(activity: Activity, type: LoginMethod): Completable =
            performLoginBy(activity, type)
                    .flatMap { signInWithCredential(it) }
                    .doOnSuccess { logAccountCreatedEvent(it, it.additionalUserInfo!!.providerId!!) }
                    .flatMapCompletable { checkEmailInGetResponse(it.user!!.providerEmail()) }
                    .doOnComplete { logUserId() }

    private fun checkEmailInGetResponse(email: String): Completable =
            apiRepository.checkEmailInGetresponse(email)
                    .flatMapCompletable(GrUserCheckFunction(email))

    /**
     * Analytics fire only for accounts Firebase reports as new, so repeat logins record nothing.
     */
    private fun logAccountCreatedEvent(it: AuthResult, provider: String) {
        if (it.additionalUserInfo!!.isNewUser) {
            analyticsRepository.logEvent(EventType.ACCOUNT_CREATED)
            analyticsRepository.logRegistrationEvent(provider)
        }
    }

    /**
     * Forwards the host activity's result to the Facebook callback manager so the Facebook SDK can
     * deliver its login result.
     */
    fun registerLoginResult(requestCode: Int, resultCode: Int, data: Intent?) {
        facebookLoginRepository.callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun loginAnonymously(): Completable =
            RxFirebaseAuth.signInAnonymously(firebaseAuth).ignoreElement()

    /**
     * Any existing session, anonymous or not, is kept as is.
     */
    fun loginAnonymouslyIfNeeded(): Completable =
            if (authStateRepository.isUserLoggedIn) Completable.complete() else loginAnonymously()

    private fun signInWithCredential(credential: AuthCredential): Single<AuthResult> =
            RxFirebaseAuth.signInWithCredentialAuthResult(firebaseAuth, credential)

    /**
     * Crashlytics gets the uid while logged in and an empty id otherwise.
     */
    private fun logUserId() = FirebaseCrashlytics.getInstance().setUserId(if (authStateRepository.isUserLoggedIn) authStateRepository.uid else "")

    /**
     * user!! is evaluated when removeUser is called, so a missing user throws before subscription;
     * logout runs only after the delete completes.
     */
    fun removeUser(): Completable =
            RxFirebaseUser.delete(authStateRepository.user!!)
                    .doOnComplete { logout() }

    /**
     * Non-anonymous users get their activity back at once. For anonymous users, an empty result
     * stream and any non-OK code both become UserActionCancelledException, analytics log only on
     * success, and the resulting activity is delivered on the main thread.
     */
    fun reLoginIfAnonymous(activity: Activity, reason: ReLoginReason): Single<Activity> = if (authStateRepository.isAnonymous)
        RxActivityResult.on(activity)
                .startIntent(Intent(activity, ReLoginActivity::class.java).apply {
                    // ReLoginActivity receives the reason under the "reLoginVersion" key.
                    putExtra("reLoginVersion", reason)
                })
                .singleOrError()
                .onErrorResumeNext(NoSuchElementToCancelFunction)
                .flatMap(ResultCodeCheckFunction)
                .doOnSuccess { analyticsRepository.logReLoginEvent(reason) }
                .observeOn(AndroidSchedulers.mainThread())
    else
        Single.just(activity)


    /**
     * currentUser!! throws at call time when nobody is signed in. GetResponse users re-enter
     * credentials in LoginGrActivity; others repeat their provider login and reauthenticate the
     * current user with the fresh credential.
     */
    fun performReauthenticate(activity: Activity): Completable = when {
        firebaseAuth.currentUser!!.isGetResponseUser -> RxActivityResult.on(activity)
                .startIntent(Intent(activity, LoginGrActivity::class.java).apply {
                    putExtra("reauthenticate", true)
                })
                .flatMapCompletable(RequestCodeCheckFunction)
        else -> performLoginBy(activity, LoginMethod.getMethod(authStateRepository.user!!.providerId))
                .flatMapCompletable { RxFirebaseUser.reauthenticate(authStateRepository.user!!, it) }
    }

    /**
     * Anonymous users are deleted before firebaseAuth.signOut() while they are still held, and
     * that delete's result is not awaited; Crashlytics is reset to an empty id as in logUserId.
     */
    fun logout() {
        notificationsScheduler.clearSchedules()
        if (authStateRepository.isAnonymous) authStateRepository.user?.delete()
        etsyRepository.logOut()
        fbIntegrationRepository.logOut()
        twitterRepository.logOut()
        instagramRepository.logOut()
        googleLoginRepository.logOut(context)
        firebaseAuth.signOut()
        sharedPreferencesRepository.clear()
        FirebaseCrashlytics.getInstance().setUserId("")
    }
}
