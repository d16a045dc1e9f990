/*
 * Outcomes that checkFacebookAppStatus maps installed-app checks onto.
 */
package com.obvavo.beam.repositories.share

enum class FacebookAppStatus {
    INSTALLED,
    NOT_INSTALLED,
    DISABLED,
    FACEBOOK_LITE_INSTALLED
}
