/*
 * One radio row: a business type and whether it is currently selected.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings.businessType

import com.obvavo.beam.repositories.database.BusinessType

data class BusinessTypeData(val businessType: BusinessType, val isChecked: Boolean)
