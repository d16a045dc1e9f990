/*
 * Reads and writes one user's settings and usage counters in the Firebase Realtime Database, under
 * users/<uid>/settings/ and users/<uid>/usage/. Observe methods wrap RxFirebaseDatabase streams
 * and map each snapshot through a mapper object from this package, while setters either return a
 * Completable or call setValue directly. Tutorial state is split by account kind: anonymous users
 * keep it in LocalSettingsRepository, other users in the tutorialFinishedAt node, and
 * uploadTutorialStateToRemote moves the local flag up. Most methods read authStateRepository.uid
 * once at call time, whereas the observeOnlyForLoggedInUser ones take the uid from each user that
 * stream emits.
 */
package com.obvavo.beam.repositories.database

import android.annotation.SuppressLint
import com.pritenor.rxfirebase2.database.RxFirebaseDatabase
import com.obvavo.beam.extensions.incrementIntegerValue
import com.obvavo.beam.extensions.rxGetToken
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable

class UserSettingsRepository(
        private val database: FirebaseDatabase,
        private val authStateRepository: AuthStateRepository,
        private val errorHandlerRepository: ErrorHandlerRepository,
        private val localSettingsRepository: LocalSettingsRepository
) {

    companion object {
        private const val BEAM_DESCRIPTION_KEY = "beamDescription"
        private const val BEAM_DESCRIPTION_ENABLED_KEY = "beamDescriptionEnabled"
        private const val TUTORIAL_FINISHED_KEY = "tutorialFinishedAt"
        private const val BEAM_DESCRIPTION_INFO_SHOWN_KEY = "descriptionInfoShown"
        private const val BRAND_COLORS_KEY = "brandColors"
        private const val DEFAULT_BADGE_KEY = "brandBadge"
        private const val BUSINESS_TYPE_ID_KEY = "businessTypeId"
        private const val BUSINESS_TYPE_OTHER_DESCRIPTION_KEY = "businessTypeOtherDescription"
        private const val FCM_TOKEN_KEY = "fcmToken"

    }

    /**
     * Both references are rebuilt from the given uid on every call, so nothing ties them to an
     * earlier user.
     */
    private fun settingsDbReference(uid: String): DatabaseReference = database.getReference("users/$uid/settings/")

    private fun usageDbReference(uid: String): DatabaseReference = database.getReference("users/$uid/usage/")

    /**
     * Picks a source per emitted user: anonymous users follow the local flag, others get true
     * whenever the tutorialFinishedAt node exists.
     */
    fun observeIsTutorialFinished() =
            authStateRepository.observeOnlyForLoggedInUser { user ->
                if (user.isAnonymous) {
                    localSettingsRepository.observeTutorialFinished()
                } else {
                    RxFirebaseDatabase.dataChanges(settingsDbReference(user.uid).child(TUTORIAL_FINISHED_KEY))
                            .map(TutorialExistsMapper)
                }
            }

    /**
     * The anonymous check runs when this method is called, not on subscribe; the remote branch
     * stores the server timestamp, and only its presence is read back.
     */
    fun setTutorialFinished(): Completable {
        return if (authStateRepository.isAnonymous) {
            Completable.fromAction { localSettingsRepository.tutorialFinished = true }
        } else {
            RxFirebaseDatabase.setValue(settingsDbReference(authStateRepository.uid).child(TUTORIAL_FINISHED_KEY), ServerValue.TIMESTAMP)
        }
    }

    /**
     * Mirror of setTutorialFinished: clears the local flag or removes the remote node, which makes
     * TutorialExistsMapper report false.
     */
    fun clearTutorialFinished(): Completable {
        return if (authStateRepository.isAnonymous) {
            Completable.fromAction { localSettingsRepository.tutorialFinished = false }
        } else {
            RxFirebaseDatabase.removeValue(settingsDbReference(authStateRepository.uid).child(TUTORIAL_FINISHED_KEY))
        }
    }

    /**
     * The uid is taken once here, so the stream keeps following that user's node even if the
     * signed-in user changes later.
     */
    fun observeUserPersonalizedDescription() =
            RxFirebaseDatabase.dataChanges(settingsDbReference(authStateRepository.uid).child(BEAM_DESCRIPTION_KEY))
                    .map(PersonalizedDescriptionMapper)

    /**
     * Calls setValue directly instead of through RxFirebaseDatabase, so the write starts
     * immediately and the caller gets the database Task.
     */
    fun setUserPersonalizedDescription(description: String) =
            settingsDbReference(authStateRepository.uid).child(BEAM_DESCRIPTION_KEY).setValue(description)

    /**
     * data() reads the node once rather than following changes.
     */
    fun isUserPersonalizedDescriptionEnabled() =
            RxFirebaseDatabase.data(settingsDbReference(authStateRepository.uid).child(BEAM_DESCRIPTION_ENABLED_KEY))
                    .map(DescriptionEnabledMapper)

    fun setUserPersonalizedDescriptionEnabled(isEnabled: Boolean) =
            settingsDbReference(authStateRepository.uid).child(BEAM_DESCRIPTION_ENABLED_KEY).setValue(isEnabled)

    // Only when the remote flag is missing: moves the local tutorial state to the remote one and resets the local flag.
    fun uploadTutorialStateToRemote(): Completable {
        // If the remote node already exists the filter drops the snapshot and the Completable
        // completes without touching local state.
        return RxFirebaseDatabase.data(settingsDbReference(authStateRepository.uid).child(TUTORIAL_FINISHED_KEY))
                .filter(MissingSnapshotPredicate)
                .flatMapCompletable {
                    // The local flag is read before it is reset, so it ends false either way; for
                    // example, local true with remote missing leaves local false and writes a
                    // server timestamp.
                    val isTutorialFinished = localSettingsRepository.tutorialFinished
                    localSettingsRepository.tutorialFinished = false
                    if (isTutorialFinished) RxFirebaseDatabase.setValue(settingsDbReference(authStateRepository.uid).child(TUTORIAL_FINISHED_KEY), ServerValue.TIMESTAMP)
                    else Completable.complete()
                }
    }

    /**
     * Bumps the freeToProNotificationDisplayCount child of the usage node through the
     * incrementIntegerValue extension.
     */
    fun incrementFreeToProNotificationCount() =
            usageDbReference(authStateRepository.uid).child("freeToProNotificationDisplayCount")
                    .incrementIntegerValue()

    /**
     * Every change under the usage node emits a whole UserUsage, with defaults while the node is
     * absent.
     */
    fun observeUserUsage() =
            RxFirebaseDatabase.dataChanges(usageDbReference(authStateRepository.uid)).map(UserUsageMapper)

    // Emits when the usage node's account creation entry is removed.
    fun observeUserDeleted() =
            authStateRepository.observeOnlyForLoggedInUser { user ->
                RxFirebaseDatabase.childEvents(usageDbReference(user.uid), BackpressureStrategy.DROP)
                        .filter(AccountDeletedPredicate)
                        .toObservable()
                        .map(UnitMapper)

            }

    /**
     * Same pattern as the free-to-pro counter, applied to notificationsTotalDisplayCount.
     */
    fun incrementTotalNotificationsCount() =
            usageDbReference(authStateRepository.uid).child("notificationsTotalDisplayCount")
                    .incrementIntegerValue()

    fun isDescriptionInfoShown() =
            RxFirebaseDatabase.data(settingsDbReference(authStateRepository.uid).child(BEAM_DESCRIPTION_INFO_SHOWN_KEY))
                    .map(DescriptionInfoShownMapper)

    /**
     * Unlike most setters here this returns an RxFirebaseDatabase Completable, so nothing is
     * written until it is subscribed.
     */
    fun setDescriptionInfoShown(isShown: Boolean): Completable =
            RxFirebaseDatabase.setValue(settingsDbReference(authStateRepository.uid).child(BEAM_DESCRIPTION_INFO_SHOWN_KEY),
                    isShown)

    /**
     * Follows the user from observeOnlyForLoggedInUser, so the path tracks the signed-in user
     * instead of the uid at call time.
     */
    fun observeBrandColors() =
            authStateRepository.observeOnlyForLoggedInUser { user ->
                RxFirebaseDatabase.dataChanges(settingsDbReference(user.uid).child(BRAND_COLORS_KEY))
                        .map(BrandColorsMapper)
            }

    /**
     * Writes the whole list, replacing any colors stored before.
     */
    fun updateColors(colors: List<String>) =
            settingsDbReference(authStateRepository.uid).child(BRAND_COLORS_KEY).setValue(colors)

    fun observeDefaultBadge() =
            RxFirebaseDatabase.dataChanges(settingsDbReference(authStateRepository.uid).child(DEFAULT_BADGE_KEY))
                    .map(BrandBadgeMapper)

    fun updateDefaultBadge(badgeDownloadUrl: String) =
            settingsDbReference(authStateRepository.uid).child(DEFAULT_BADGE_KEY).setValue(badgeDownloadUrl)

    fun observeBusinessTypeId() =
            RxFirebaseDatabase.dataChanges(settingsDbReference(authStateRepository.uid).child(BUSINESS_TYPE_ID_KEY))
                    .map(BusinessTypeIdMapper)

    /**
     * Passing null to setValue deletes the node instead of storing a value.
     */
    fun updateBusinessTypeId(businessTypeId: String?) =
            settingsDbReference(authStateRepository.uid).child(BUSINESS_TYPE_ID_KEY).setValue(businessTypeId)

    fun observeBusinessTypeOtherDescription() =
            RxFirebaseDatabase.dataChanges(settingsDbReference(authStateRepository.uid).child(BUSINESS_TYPE_OTHER_DESCRIPTION_KEY))
                    .map(BusinessTypeOtherDescriptionMapper)

    /**
     * As with the business type id, a null description removes the node.
     */
    fun updateBusinessTypeOtherDescription(description: String?) =
            settingsDbReference(authStateRepository.uid).child(BUSINESS_TYPE_OTHER_DESCRIPTION_KEY).setValue(description)

    @SuppressLint("CheckResult")
    fun uploadFCMTokenToServer() {
        // Fire-and-forget: the subscription is not returned, completion goes to NoOpAction and
        // errors to handleErrorAndShowNothing.
        FirebaseInstanceId.getInstance()
                .rxGetToken()
                .flatMapCompletable { token ->
                    if (authStateRepository.isUserLoggedIn && !authStateRepository.isAnonymous && token.isNotEmpty())
                        // Reached only when, after the token arrives, the user is logged in, not
                        // anonymous and the token is non-empty; otherwise the chain completes
                        // without a write.
                        RxFirebaseDatabase.setValue(settingsDbReference(authStateRepository.uid).child(FCM_TOKEN_KEY), token)
                    else
                        Completable.complete()
                }
                .subscribe(NoOpAction, errorHandlerRepository::handleErrorAndShowNothing)
    }
}
