/*
 * Variant holding only a SocialType, with no key or user name.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.models

import com.obvavo.beam.models.local.SocialType

data class SocialIntegrationUnconnectedViewModel(
    val type: SocialType
) : SocialIntegrationViewModel()
