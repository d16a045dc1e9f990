/*
 * Describes one notification option, whose status stays UNKNOWN unless set otherwise.
 */
package com.obvavo.beam.models.notifications

data class Notification(
    val name: Int,
    val description: Int,
    var hiddenInSetting: Boolean,
    var key: NotificationType,
    var importanceLevel: ImportanceLevel,
    var status: NotificationStatus = NotificationStatus.UNKNOWN
)
