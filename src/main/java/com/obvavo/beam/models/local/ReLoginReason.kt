/*
 * Lists the reasons the app can ask the user to log in again.
 */
package com.obvavo.beam.models.local

enum class ReLoginReason {
    SHARE,
    DRAFT,
    ADD_INTEGRATION,
    BADGE,
    RE_LOGIN,
    BRAND_SETTINGS,
    ADD_ETSY_INTEGRATION
}
