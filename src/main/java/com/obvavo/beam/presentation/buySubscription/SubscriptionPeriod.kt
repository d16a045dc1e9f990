/*
 * Lists the two billing periods that openChoosePlan dispatches a purchase on.
 */
package com.obvavo.beam.presentation.buySubscription

enum class SubscriptionPeriod {
    MONTHLY, YEARLY
}
