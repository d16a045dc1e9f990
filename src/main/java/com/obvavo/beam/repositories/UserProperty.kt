/*
 * Lists the user properties, pairing each constant with the lowercase string key held in
 * propertyName.
 */
package com.obvavo.beam.repositories

enum class UserProperty(val propertyName: String) {
    IS_PRO("is_pro"),
    USER_TYPE("user_type"),
    INTEGRATIONS_COUNT("integrations_count"),
    BEAMS_PUBLISHED("beams_published"),
    LAST_BEAM_DATE("last_beam_date"),
    SUBSCRIPTION_PLAN("subscription_plan"),
    ETSY_INTEGRATION("etsy_integration"),
    BUSINESS_TYPE("business_type")
}
