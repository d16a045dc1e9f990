/*
 * Sealed root of these model variants, so a when over its subclasses can be exhaustive without an
 * else branch.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.models

sealed class SocialIntegrationViewModel
