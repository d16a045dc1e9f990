/*
 * Declares the two sides of the notification settings screen. The view shows and hides a loader,
 * takes the notification list with an app-wide enabled flag, and opens system settings screens.
 * The presenter handles toggles and settings requests and can register disposables.
 */
package com.obvavo.beam.presentation.notificationSettings

import com.obvavo.beam.extensions.DisposableRegistrants
import com.obvavo.beam.models.notifications.Notification
import com.obvavo.beam.models.notifications.NotificationType
import com.obvavo.beam.presentation.base.MvpPresenter
import com.obvavo.beam.presentation.base.MvpView

interface NotificationSettingsContract {
    interface View : MvpView<Presenter> {
        fun showLoader()
        fun hideLoader()
        fun updateData(notifications: List<Notification>, areNotificationsEnabled: Boolean)
        fun refresh()

        fun openSystemNotificationSettings()
        fun openChannelNotificationSettings(channelName: String)
    }

    interface Presenter : MvpPresenter<View>, DisposableRegistrants {
        fun toggleNotification(notificationKey: NotificationType, checked: Boolean)
        /**
         * This takes a NotificationType, while the view's method of the same name takes a String
         * channel id, so the presenter has to convert between them.
         */
        fun openChannelNotificationSettings(notificationType: NotificationType)
        fun openSystemNotificationSettings()
    }
}
