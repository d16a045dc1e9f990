/*
 * Platform a subscription was bought on; Subscription defaults to ANDROID.
 */
package com.obvavo.beam.models.database

enum class SubscriptionType {
    ANDROID, IOS
}
