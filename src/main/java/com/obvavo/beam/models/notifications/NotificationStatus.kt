/*
 * States a notification can be in, with UNKNOWN as Notification's default.
 */
package com.obvavo.beam.models.notifications

enum class NotificationStatus {
    UNKNOWN, ACTIVE, DISABLED_BY_USER, CHANNEL_DISABLED
}
