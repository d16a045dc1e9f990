/*
 * Immutable snapshot of a user's login, integration, usage and subscription state, with defaults
 * that describe a logged-out, non-pro user.
 */
package com.obvavo.beam.repositories

import com.obvavo.beam.repositories.database.BusinessType

/**
 * Holds all user properties
 */
data class UserProperties(
        val isLoggedIn: Boolean = false,
        val isGetResponseUser: Boolean = false,
        val socialIntegrationCount: Int = 0,
        val userUsage: PublishedStats = PublishedStats(),
        val subscriptionName: String = "no",
        val isEtsyIntegration: Boolean = false,
        val businessType: BusinessType = BusinessType.NOT_SET
) {
    /**
     * Empty or "no" subscription names count as not pro, while any other name, such as "basic",
     * gives true.
     */
    val isPro: Boolean
        get() = subscriptionName.isNotEmpty() && subscriptionName != "no"

}
