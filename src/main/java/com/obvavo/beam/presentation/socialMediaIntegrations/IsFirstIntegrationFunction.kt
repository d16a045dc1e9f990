/*
 * Treats a user as adding their first integration when integrationsAdded is exactly zero.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations

import com.obvavo.beam.models.user.UserUsage

import io.reactivex.functions.Function

internal object IsFirstIntegrationFunction : Function<UserUsage, Boolean> {
    override fun apply(usage: UserUsage): Boolean = usage.integrationsAdded == 0
}
