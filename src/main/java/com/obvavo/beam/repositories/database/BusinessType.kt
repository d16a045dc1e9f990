/*
 * Defines the business types a user can choose, each pairing a string resource shown in the UI
 * with the id stored in user settings, plus a NOT_SET fallback.
 */
package com.obvavo.beam.repositories.database

import com.obvavo.beam.R

enum class BusinessType(val translation: Int, val businessTypeId: String) {
    ECOMMERCE_RETAIL(R.string.ecommerce_retail, "ecommerce_retail"),
    EDUCATION_NON_PROFIT(R.string.education_non_profit, "education_non_profit"),
    EVENTS(R.string.events, "events"),
    FOOD_BEVERAGE(R.string.food_beverage, "food_beverage"),
    HEALTH_BEAUTY(R.string.health_beauty, "health_beauty"),
    ONLINE_SERVICES(R.string.online_services, "online_services"),
    PERSONAL(R.string.personal, "personal"),
    REAL_ESTATE(R.string.real_estate, "real_estate"),
    OTHER(R.string.other, "other"),
    /**
     * NOT_SET shows a prompt resource instead of a type name, so it can serve as the unchosen
     * state.
     */
    NOT_SET(R.string.choose_business_type_description, "no")
}
