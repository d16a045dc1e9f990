/*
 * Handles Firebase Cloud Messaging pushes that carry a notification payload. It picks how the
 * notification is shown from the "type" data entry, comparing that entry to NotificationType
 * names. Any other type, or no type, gets a plain notification. When FCM issues a new token, the
 * service asks the user settings repository to upload the token.
 */
package com.obvavo.beam.services

import android.util.Log
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.notifications.NotificationsUiRepository
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.koin.android.ext.android.inject

class BeamMessagingService : FirebaseMessagingService() {

    private val userSettingsRepository: UserSettingsRepository by inject()
    private val notificationsUiRepository: NotificationsUiRepository by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("PUSH", "Incoming push " + remoteMessage.messageId)
        // A data-only message has no notification payload, so it is only logged and nothing is
        // shown.
        remoteMessage.notification?.let {
            // If the "type" key is missing, this is null, which matches neither name and falls
            // through to the plain notification.
            val dataType = remoteMessage.data[DATA_TYPE_KEY]

            when {
                // The match is on the exact enum name, so a type of "BEAM_NEWS" shows the news
                // notification.
                dataType == NotificationType.BEAM_NEWS.name -> notificationsUiRepository.showNewsNotification(
                    it.title,
                    it.body
                )
                dataType == NotificationType.NEW_TEMPLATES.name -> notificationsUiRepository.showNewTemplatesNotification(
                    it.title,
                    it.body
                )
                // This branch catches every other type, because the payload was non-null when the
                // let began.
                remoteMessage.notification != null -> notificationsUiRepository.showSimpleNotification(remoteMessage.notification!!)
            }
        }
    }

    override fun onNewToken(token: String) {
        // FCM calls this on every token refresh, including the first token after install.
        userSettingsRepository.uploadFCMTokenToServer()
    }

    companion object {
        const val DATA_TYPE_KEY = "type"
    }
}
