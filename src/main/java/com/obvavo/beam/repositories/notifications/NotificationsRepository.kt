/*
 * Tracks per-type notification opt-ins as booleans in the notification SharedPreferences, keyed by
 * each NotificationType name, and combines them with channel state from
 * NotificationChannelsRepository to give each notification a status. Toggling writes the flag only
 * after any Firebase topic change for the topic-backed types completes. The should-display checks
 * read the first UserUsage and premium values, plus the stored prompt counter, to decide whether a
 * prompt or notification appears. Scheduling goes through NotificationsScheduler, and the
 * free-to-pro job is scheduled only once the usage, premium, auth and remote-config thresholds are
 * all met.
 */
package com.obvavo.beam.repositories.notifications

import android.content.SharedPreferences
import com.obvavo.beam.extensions.fieldInt
import com.obvavo.beam.extensions.observe
import com.obvavo.beam.extensions.rxToggleSubcribeToTopic
import com.obvavo.beam.models.notifications.Notification
import com.obvavo.beam.models.notifications.NotificationStatus
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.models.user.UserUsage
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.data.SharedPreferencesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.messaging.FirebaseMessaging
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

class NotificationsRepository(sharedPreferencesRepository: SharedPreferencesRepository,
                              private val userSettingsRepository: UserSettingsRepository,
                              private val subscriptionRepository: SubscriptionRepository,
                              private val firebaseConfigRepository: FirebaseConfigRepository,
                              private val firebaseMessaging: FirebaseMessaging,
                              private val notificationChannelsRepository: NotificationChannelsRepository,
                              private val notificationsScheduler: NotificationsScheduler,
                              private val authStateRepository: AuthStateRepository) {
    private val sharedPreferences = sharedPreferencesRepository.notificationPreferences

    /**
     * Prompt counter stored as an int under ASK_FOR_NOTIFICATIONS_DISPLAY_COUNT in the same
     * preferences; shouldDisplayBeamStatisticsNotification only matches the values 0, 1 and 2, so
     * at 3 or more the prompt never shows.
     */
    var askForNotificationsDisplayCount by sharedPreferences.fieldInt(ASK_FOR_NOTIFICATIONS_DISPLAY_COUNT)

    fun observeNotifications(): Observable<List<Notification>> {
        // Recomputes every status each time the preferences observable emits, rather than caching
        // statuses between emissions.
        return sharedPreferences.observe()
                .map {
                    val notifications = notificationChannelsRepository.notifications

                    notifications.map { notification ->
                        notification.apply {
                            // Channel state wins: a disabled channel reports CHANNEL_DISABLED even
                            // when the stored flag is true, and a missing flag reads as false,
                            // giving DISABLED_BY_USER.
                            status = when {
                                !notificationChannelsRepository.isChannelEnabled(key) -> NotificationStatus.CHANNEL_DISABLED
                                sharedPreferences.getBoolean(key.name, false) -> NotificationStatus.ACTIVE
                                else -> NotificationStatus.DISABLED_BY_USER
                            }
                        }
                    }
                }
    }

    fun toggleNotification(notificationKey: NotificationType, checked: Boolean): Completable {
        // Only BEAM_NEWS and NEW_TEMPLATES map to Firebase topics, named after the enum; other
        // types just store the flag.
        val beamNewsTopicsSubscription = if (notificationKey in listOf(NotificationType.BEAM_NEWS, NotificationType.NEW_TEMPLATES)) {
            firebaseMessaging.rxToggleSubcribeToTopic(notificationKey.name, checked)
        } else {
            Completable.complete()
        }

        // andThen runs the preference write only after the topic change completes, so a failed
        // subscribe leaves the stored flag unchanged.
        return beamNewsTopicsSubscription.andThen(Completable.fromAction {
            sharedPreferences.edit().apply {
                putBoolean(notificationKey.name, checked).apply()
                apply()
            }
        })
    }

    /**
     * Reads the stored opt-in only and ignores channel state, unlike observeNotifications.
     */
    fun isNotificationEnabled(notificationKey: NotificationType): Boolean {
        return sharedPreferences.getBoolean(notificationKey.name, false)
    }

    /**
     * Prompt conditions:
     * - notification not enabled yet
     * - askForNotificationsDisplayCount == 0 && publishedAdded +1 >= 1
     * - askForNotificationsDisplayCount == 1 && publishedAdded +1 >= 3 && isAccountCreated(3)
     * - askForNotificationsDisplayCount == 2 && publishedAdded +1 >= 10 && isAccountCreated(5)
     */
    fun shouldDisplayBeamStatisticsNotification(): Single<Boolean> {
        return userSettingsRepository.observeUserUsage()
                .firstOrError()
                .map {
                    // Worked case: counter 1 with publishedAdded 2 gives 3 >= 3, so the result
                    // then depends on isAccountCreated(3); counter 0 passes for any non-negative
                    // publishedAdded.
                    !isNotificationEnabled(NotificationType.BEAM_STATISTICS) &&
                            (
                                    (askForNotificationsDisplayCount == 0 && it.publishedAdded + 1 >= 1) ||
                                            (askForNotificationsDisplayCount == 1 && it.publishedAdded + 1 >= 3 && it.isAccountCreated(3)) ||
                                            (askForNotificationsDisplayCount == 2 && it.publishedAdded + 1 >= 10 && it.isAccountCreated(5))
                                    )
                }
    }

    fun scheduleNotifications(publishedBeamKey: String): Completable {
        // mergeArray subscribes to both at once, and an error in either terminates the combined
        // Completable.
        return Completable.mergeArray(scheduleFreeToPro(), scheduleBeamStatistics(publishedBeamKey))
    }

    private fun scheduleBeamStatistics(publishedBeamKey: String): Completable {
        return notificationsScheduler.scheduleBeamStatisticsJob(publishedBeamKey)
    }

    private fun scheduleFreeToPro(): Completable {
        // If any filter condition fails, the Maybe completes empty and flatMapCompletable
        // completes without scheduling anything; the display-count check lets the job through only
        // while that count is 0.
        return Single.zip(userSettingsRepository.observeUserUsage().firstOrError(),
                subscriptionRepository.isPremiumUser(), BiFunction { t1: UserUsage, t2: Boolean -> t1 to t2 })
                .filter { it.second.not()
                        && authStateRepository.isGetResponseUser().not()
                        && it.first.notificationsTotalDisplayCount >= firebaseConfigRepository.freeToProNotificationPreviousNotificationsCount
                        && it.first.isAccountCreated(firebaseConfigRepository.freeToProNotificationAccountAge)
                        && it.first.publishedAdded >= firebaseConfigRepository.freeToProNotificationPublishCount
                        && it.first.freeToProNotificationDisplayCount < 1
                }
                .flatMapCompletable {
                    notificationsScheduler.scheduleFreeToProJob()
                }
    }

    fun scheduleAbandonUpgrade(): Completable {
        return notificationsScheduler.scheduleAbandonUpgrade()
    }

    /**
     * Show conditions:
     * - free to pro notification channel enabled
     * - user is not premium
     * - notification has not been displayed before
     * */
    fun shouldDisplayFreeToProNotification(): Single<Boolean> {
        // Unlike scheduleFreeToPro, this check ignores the remote-config thresholds and auth
        // state; it needs only the stored opt-in, a non-premium user and a display count of 0.
        return Single
                .zip(userSettingsRepository.observeUserUsage().firstOrError(),
                        subscriptionRepository.isPremiumUser(), BiFunction { t1: UserUsage, t2: Boolean -> t1 to t2 })
                .map {
                    isNotificationEnabled(NotificationsUiRepository.FREE_TO_PRO_NOTIFICATION_CHANNEL)
                            && it.second.not()
                            && it.first.freeToProNotificationDisplayCount < 1
                }
    }

    fun enableAllNotifications(): Completable {
        // flatMapCompletable runs one toggleNotification per channel notification concurrently,
        // each writing true, and the result fails if any topic subscription fails.
        return Observable.fromIterable(notificationChannelsRepository.notifications)
                .flatMapCompletable { toggleNotification(it.key, true) }
    }

    fun areNotificationsEnabled(): Boolean {
        return notificationChannelsRepository.areNotificationsEnabled()
    }

    fun shouldDisplayAbandonUpgradeNotification(): Single<Boolean> {
        // Takes only the first premium value; if that stream completes without emitting,
        // firstOrError signals NoSuchElementException.
        return subscriptionRepository.observePremiumUser()
                .firstOrError()
                .map { !it }
    }

    companion object {
        private const val ASK_FOR_NOTIFICATIONS_DISPLAY_COUNT = "askForNotificationsDisplayCount"
    }
}
