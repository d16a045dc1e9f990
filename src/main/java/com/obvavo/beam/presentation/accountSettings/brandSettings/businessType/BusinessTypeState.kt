/*
 * Holds the list of business type choices, the selected one and its description text as one
 * immutable state value.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.businessType

import com.obvavo.beam.repositories.database.BusinessType

data class BusinessTypeState(
    val businessTypes: List<BusinessType>,
    val currentBusinessType: BusinessType,
    val currentDescription: String,
)
