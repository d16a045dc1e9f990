/*
 * One variant of the sealed integration model, holding just an integer name.
 */
package com.obvavo.beam.presentation.socialMediaIntegrations.models

data class SectionHeader(val name: Int) : SocialIntegrationViewModel()
