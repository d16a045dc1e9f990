/*
 * Notification categories; each one serves as a Notification's key.
 */
package com.obvavo.beam.models.notifications

enum class NotificationType {
    BEAM_STATISTICS, BEAM_NEWS, NEW_TEMPLATES, DEFAULT;
}
