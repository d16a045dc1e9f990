/*
 * Decides whether a logged-in user should see the rate-app prompt, and records the user's
 * dismissals. observeShouldDisplayRateAppModule recomputes whenever rateAppSubject emits. It
 * combines usage from userSettingsRepository with thresholds from fbConfigRepository and the
 * dismiss state in localSettingsRepository. setupNotNow and setupNeverAgain write that dismiss
 * state first and then emit, so subscribers recompute with the new values.
 */
package com.obvavo.beam.repositories

import com.obvavo.beam.models.user.UserUsage
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime

class RateAppRepository(
    private val fbConfigRepository: FirebaseConfigRepository,
    internal val localSettingsRepository: LocalSettingsRepository,
    internal val userSettingsRepository: UserSettingsRepository,
    internal val authStateRepository: AuthStateRepository
) {

    companion object {
        /**
         * Once the dismiss counter reaches this value, the prompt is never shown again.
         */
        private const val NUMBER_OF_DISPLAY_LIMIT = 3
    }

    /**
     * Starts with a value so each new subscriber gets a result at once; every later emission
     * forces a recompute.
     */
    private val rateAppSubject: BehaviorSubject<Unit> = BehaviorSubject.createDefault(Unit)

    fun observeShouldDisplayRateAppModule(): Observable<Boolean> {
        // switchMap drops the previous inner stream, so only the newest emission drives the
        // result.
        return rateAppSubject.switchMap {
            authStateRepository.observeOnlyForLoggedInUser {
                userSettingsRepository.observeUserUsage()
                    .map { userUsage ->
                        // Never dismissed: require enough days and publishes; otherwise wait out the dismiss period
                        if (localSettingsRepository.rateAppDismissCounter == 0) {
                            isProperNumberOfDays(userUsage) && isProperNumberOfPublishes(userUsage)
                        } else if (localSettingsRepository.rateAppDismissCounter < NUMBER_OF_DISPLAY_LIMIT) {
                            isProperNumberOFDaysAfterLastDismiss()
                        } else
                            false

                    }
            }
        }
    }

    fun setupNotNow() {
        localSettingsRepository.rateAppLastDismissDate = DateTime.now().millis
        // Three calls reach the limit, for example 0 to 1 to 2 to 3, and the third call ends the
        // prompt.
        localSettingsRepository.rateAppDismissCounter += 1
        rateAppSubject.onNext(Unit)
    }

    fun setupNeverAgain() {
        localSettingsRepository.rateAppLastDismissDate = DateTime.now().millis
        // Jumps straight to the limit, so the next check yields false whatever the usage.
        localSettingsRepository.rateAppDismissCounter = NUMBER_OF_DISPLAY_LIMIT
        rateAppSubject.onNext(Unit)
    }

    internal fun isProperNumberOfDays(userUsage: UserUsage): Boolean =
        userUsage.isAccountCreated(fbConfigRepository.rateAppDaysNumber)

    internal fun isProperNumberOfPublishes(userUsage: UserUsage): Boolean =
        userUsage.publishedAdded >= fbConfigRepository.rateAppPublicationsNumber

    /**
     * Example: with a config of 7 days, this returns true only once more than 7 days have passed
     * since the stored dismiss time.
     */
    internal fun isProperNumberOFDaysAfterLastDismiss(): Boolean =
        DateTime(localSettingsRepository.rateAppLastDismissDate).plusDays(fbConfigRepository.rateAppNumberOfDaysAfterDismiss).isBeforeNow

}
