/*
 * Builds and posts Android notifications for downloads, upgrade prompts, news, new templates,
 * plain push messages and beam statistics. Most public methods go through displayNotification,
 * which checks whether the notification type is enabled and counts the notification. It then posts
 * a notification whose tap opens RouteActivity on a chosen screen. The download and statistics
 * notifications build their own PendingIntents and skip both the enablement check and the count.
 * Counters are updated by subscribing to Rx results without waiting, and their errors go to the
 * error handler, which shows nothing.
 */
package com.obvavo.beam.repositories.notifications

import android.app.NotificationManager
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.app.PendingIntent.getActivity
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.BigTextStyle

import com.obvavo.beam.R
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.models.notifications.NotificationType.BEAM_NEWS
import com.obvavo.beam.models.notifications.NotificationType.BEAM_STATISTICS
import com.obvavo.beam.models.notifications.NotificationType.DEFAULT
import com.obvavo.beam.models.stats.SocialSummaryStat
import com.obvavo.beam.presentation.main.AppScreenToOpen
import com.obvavo.beam.presentation.route.RouteActivity
import com.obvavo.beam.repositories.ErrorHandlerRepository
import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.IntentShareRepository
import com.obvavo.beam.repositories.data.LocalSettingsRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.google.firebase.messaging.RemoteMessage

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class NotificationsUiRepository(
    private val context: Context,
    private val notificationManager: NotificationManager,
    private val notificationsRepository: NotificationsRepository,
    private val intentShareRepository: IntentShareRepository,
    private val firebaseConfigRepository: FirebaseConfigRepository,
    private val authStateRepository: AuthStateRepository,
    private val userSettingsRepository: UserSettingsRepository,
    private val errorHandlerRepository: ErrorHandlerRepository,
    private val localSettingsRepository: LocalSettingsRepository
) {

    companion object {
        private const val SHARE_REQUEST_CODE = 1
        private const val VIEW_REQUEST_CODE = 2
        /**
         * Free-to-pro notifications use the DEFAULT type, so they post to the DEFAULT channel and
         * are switched on or off together with the default notifications.
         */
        val FREE_TO_PRO_NOTIFICATION_CHANNEL = NotificationType.DEFAULT
    }

    /**
     * Posts without checking whether notifications are enabled and without touching any counter;
     * the PendingIntents use flags 0.
     */
    fun showDownloadNotification(uri: Uri) {
        val shareIntent = intentShareRepository.createShareIntent(uri)
        val viewIntent = intentShareRepository.createViewIntent(uri)
        // Request codes combine a time-based id with the action's code
        val sharePendingIntent = getActivity(
            context, generateId() * 10 + SHARE_REQUEST_CODE, shareIntent, 0
        )
        // generateId reads the clock again here, so the two codes come from separate reads. With
        // an id of 1234, the share code is 12341 and the view code is 12342.
        val viewPendingIntent = getActivity(
            context, generateId() * 10 + VIEW_REQUEST_CODE, viewIntent, 0
        )

        val shareAction = NotificationCompat.Action.Builder(
            R.drawable.ic_share_black_24dp, context.getString(R.string.share), sharePendingIntent
        ).build()
        val viewAction = NotificationCompat.Action.Builder(
            R.drawable.ic_stats, context.getString(R.string.view), viewPendingIntent
        ).build()

        // View is added before share, so it appears first among the actions.
        val downloadNotification = NotificationCompat
            .Builder(context, DEFAULT.name)
            .setSmallIcon(R.drawable.ic_stats)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.beam_downloaded))
            .addAction(viewAction)
            .addAction(shareAction)
            .build()

        // The id comes from yet another clock read, and an id that is already showing has its
        // notification replaced.
        notificationManager.notify(generateId(), downloadNotification)
    }

    fun showFreeToProNotification() {
        val notificationTitle = firebaseConfigRepository.freeToProNotificationTitle
        val firstName = authStateRepository.userName
        val message = firebaseConfigRepository.freeToProNotificationMessage(firstName)

        // Returns false when the DEFAULT type is disabled, and then the free-to-pro count is left
        // alone.
        val displayedNotification = displayNotification(
            notificationTitle,
            message,
            FREE_TO_PRO_NOTIFICATION_CHANNEL,
            AppScreenToOpen.BUY_PRO,
            true
        )

        if (displayedNotification) {
            // The result is not awaited: success does nothing and any error goes to
            // handleErrorAndShowNothing.
            userSettingsRepository.incrementFreeToProNotificationCount().subscribe(
                Action {},
                Consumer(errorHandlerRepository::handleErrorAndShowNothing)
            )
        }
    }

    fun showNewsNotification(beamTitle: String?, beamMessage: String?) {
        // A missing message shows nothing, while a missing title falls back to the remote-config
        // title.
        if (beamMessage == null) {
            return
        }

        val notificationTitle = beamTitle ?: firebaseConfigRepository.newsNotificationFallbackTitle

        displayNotification(
            notificationTitle,
            beamMessage,
            BEAM_NEWS,
            AppScreenToOpen.DASHBOARD,
            false
        )
    }

    fun showNewTemplatesNotification(templatesTitle: String?, templatesMessage: String?) {
        // This works like showNewsNotification, but it opens the screen for adding with the newest
        // templates.
        if (templatesMessage == null) {
            return
        }

        val notificationTitle =
            templatesTitle ?: firebaseConfigRepository.newTemplatesNotificationFallbackTitle
        displayNotification(
            notificationTitle,
            templatesMessage,
            NotificationType.NEW_TEMPLATES,
            AppScreenToOpen.ADD_WITH_NEWEST,
            false
        )
    }

    fun showSimpleNotification(notification: RemoteMessage.Notification) {
        // The fallback title is read before the body check, so it is fetched even when the method
        // then returns early.
        val notificationTitle = notification.title
            ?: firebaseConfigRepository.defaultNotificationFallbackTitle
        // Without a body nothing is shown.
        val message = notification.body ?: return

        displayNotification(
            notificationTitle,
            message,
            DEFAULT,
            AppScreenToOpen.DASHBOARD,
            false
        )
    }

    /**
     * Returns true only when the notification was posted, which happens only when its type is
     * enabled. Callers such as showFreeToProNotification use that result to decide whether to
     * count.
     */
    private fun displayNotification(
        title: String,
        message: String,
        notificationType: NotificationType,
        screenToOpen: AppScreenToOpen,
        withTaskClearing: Boolean
    ): Boolean {
        if (!notificationsRepository.isNotificationEnabled(notificationType)) {
            return false
        }

        // The total is incremented before the notification is built, without waiting for the
        // result, and errors are swallowed the same way as in showFreeToProNotification.
        userSettingsRepository.incrementTotalNotificationsCount()
            .subscribe(
                Action {},
                Consumer(errorHandlerRepository::handleErrorAndShowNothing)
            )

        // Using the ordinal as the request code gives one PendingIntent per screen.
        // FLAG_UPDATE_CURRENT refreshes that intent's extras each time a notification for that
        // screen is posted.
        val requestCode = screenToOpen.ordinal
        val intent = Intent(context, RouteActivity::class.java).apply {
            if (withTaskClearing) {
                // When withTaskClearing is false, no flags are set.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // The enum is stored as a Serializable extra under this key.
            putExtra("first_app_screen", screenToOpen)
        }

        val pendingIntent = getActivity(context, requestCode, intent, FLAG_UPDATE_CURRENT)

        // Auto-cancel is turned off when debugNotifications is set, so a tapped notification stays
        // in the shade.
        val notification = NotificationCompat
            .Builder(context, notificationType.name)
            .setStyle(BigTextStyle())
            .setSmallIcon(R.drawable.ic_stats)
            .setContentTitle(title)
            .setContentText(message)
            .setContentIntent(pendingIntent)
            .setAutoCancel(!localSettingsRepository.debugNotifications)
            .build()

        notificationManager.notify(generateId(), notification)

        return true
    }

    fun showBeamStatisticsNotification(
        socialStats: List<SocialSummaryStat>,
        publishedBeamKey: String
    ) {
        // Stats with a zero or negative amount are dropped, and if none remain nothing is posted.
        val gatheredInfo = socialStats
            .filter { it.amount > 0 }

        if (gatheredInfo.isEmpty()) {
            return
        }

        // All but the last stat are comma-separated, the last one is joined with "and"
        val stats = if (gatheredInfo.size == 1) {
            gatheredInfo.first().valueToText(context)
        } else {
            // Chunking by size minus one splits off the last stat. For example, [a, b, c] becomes
            // [[a, b], [c]], which reads "a, b and c", and [a, b] becomes [[a], [b]], which reads
            // "a and b". The joinToString default separator is ", ".
            val chunked = gatheredInfo.chunked(gatheredInfo.size - 1)
            val first = chunked.first().joinToString { it.valueToText(context) }
            val and = " ${context.getString(R.string.and)} "
            val second = chunked.last().joinToString { it.valueToText(context) }
            "$first$and$second"
        }

        // The key's hash gives each published beam its own PendingIntent, so FLAG_UPDATE_CURRENT
        // only refreshes an intent for the same beam.
        val requestCode = publishedBeamKey.hashCode()
        val intent = Intent(context, RouteActivity::class.java).apply {
            putExtra("beamKey", publishedBeamKey)
        }

        val pendingIntent = getActivity(context, requestCode, intent, FLAG_UPDATE_CURRENT)

        // Statistics notifications are grouped under the BEAM_STATISTICS name and are posted
        // without an enablement check or a count.
        val notification = NotificationCompat
            .Builder(context, BEAM_STATISTICS.name)
            .setStyle(BigTextStyle())
            .setSmallIcon(R.drawable.ic_stats)
            .setContentTitle(firebaseConfigRepository.beamStatisticsNotificationTitle)
            .setContentText(firebaseConfigRepository.beamStatisticsNotificationMessage(stats))
            .setContentIntent(pendingIntent)
            .setAutoCancel(!localSettingsRepository.debugNotifications)
            .setGroup(BEAM_STATISTICS.name)
            .build()

        notificationManager.notify(generateId(), notification)
    }

    private fun generateId(): Int {
        // Keeps the last four digits of the millisecond clock, which gives 0 to 9999 and repeats
        // every ten seconds. For example, a time of ...012345 gives 2345.
        return (System.currentTimeMillis() % 10000).toInt()
    }

    fun showAbandonUpgradeNotification() {
        val notificationTitle = firebaseConfigRepository.abandonUpgradeNotificationTitle
        val message = firebaseConfigRepository.abandonUpgradeNotificationMessage

        // Unlike showFreeToProNotification, this ignores whether the notification was shown and
        // does not bump the free-to-pro count.
        displayNotification(
            notificationTitle,
            message,
            DEFAULT,
            AppScreenToOpen.BUY_PRO,
            true
        )
    }
}
