/*
 * Declares the app's four notification channels, registers them with the system, and reports
 * whether a channel or notifications overall are enabled. On Android O and later,
 * prepareNotificationChannels maps each list entry to a NotificationChannel whose id is the
 * entry's NotificationType name. isChannelEnabled looks a channel up by that same name, so on O
 * and later it depends on prepareNotificationChannels having run first.
 */
package com.obvavo.beam.repositories.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.obvavo.beam.R
import com.obvavo.beam.models.notifications.ImportanceLevel
import com.obvavo.beam.models.notifications.Notification
import com.obvavo.beam.models.notifications.NotificationType

class NotificationChannelsRepository(
    private val context: Context,
    private val notificationManager: NotificationManager,
    private val notificationManagerCompat: NotificationManagerCompat
) {

    /**
     * Names and descriptions are string resource ids, resolved only when channels are built; all
     * four entries pass false as the third positional argument.
     */
    val notifications = listOf(
        Notification(
            name = R.string.notifications_default_channel_name,
            description = R.string.notifications_default_channel_description,
            false,
            importanceLevel = ImportanceLevel.DEFAULT,
            key = NotificationType.DEFAULT
        ),
        Notification(
            name = R.string.notifications_news_channel_name,
            description = R.string.notifications_news_channel_description,
            false,
            key = NotificationType.BEAM_NEWS,
            importanceLevel = ImportanceLevel.LOW
        ),
        Notification(
            name = R.string.notifications_new_templates_channel_name,
            description = R.string.notifications_new_templates_channel_description,
            false,
            key = NotificationType.NEW_TEMPLATES,
            importanceLevel = ImportanceLevel.LOW
        ),
        Notification(
            name = R.string.notifications_statistics_channel_name,
            description = R.string.notifications_statistics_channel_description,
            false,
            key = NotificationType.BEAM_STATISTICS,
            importanceLevel = ImportanceLevel.DEFAULT
        )
    )

    fun prepareNotificationChannels() {
        // Below API 26 nothing is created, because channels do not exist there; the platform
        // accepts repeated calls with the same channel ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.map { notification ->
                val importance = when (notification.importanceLevel) {
                    ImportanceLevel.LOW -> NotificationManager.IMPORTANCE_LOW
                    ImportanceLevel.DEFAULT -> NotificationManager.IMPORTANCE_DEFAULT
                    ImportanceLevel.HIGH -> NotificationManager.IMPORTANCE_HIGH
                }

                // The channel id is the enum constant name, for example NotificationType.BEAM_NEWS
                // gives "BEAM_NEWS", which matches the lookup in isChannelEnabled.
                NotificationChannel(
                    notification.key.name,
                    context.getString(notification.name),
                    importance
                ).apply { description = context.getString(notification.description) }

            }.forEach { notificationChannel -> notificationManager.createNotificationChannel(notificationChannel) }
        }
    }

    fun isChannelEnabled(channel: NotificationType): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The lookup result is assigned to a non-null type, so a channel that was never
            // created makes this line throw.
            val notificationChannel: NotificationChannel =
                notificationManager.getNotificationChannel(channel.name)
            // A user who turns a channel off in system settings sets its importance to
            // IMPORTANCE_NONE; any other importance counts as enabled.
            notificationChannel.importance != NotificationManager.IMPORTANCE_NONE
        } else {
            // Before API 26 there are no per-channel settings, so every channel reports enabled.
            true
        }

    /**
     * This is the app-wide switch and is separate from the per-channel check, so a caller may need
     * both.
     */
    fun areNotificationsEnabled(): Boolean = notificationManagerCompat.areNotificationsEnabled()

}
