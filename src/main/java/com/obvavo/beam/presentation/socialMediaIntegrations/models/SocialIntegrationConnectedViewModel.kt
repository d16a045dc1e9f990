/*
 * Holds an account of a given SocialType with key and user name; image URL and id default to null
 * when omitted.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.models

import com.obvavo.beam.models.local.SocialType

data class SocialIntegrationConnectedViewModel(
    val key: String,
    val type: SocialType,
    val userName: String,
    val imgUrl: String? = null,
    val id: String? = null,
) : SocialIntegrationViewModel()
