/*
 * Pairs a business type with the user's free-text description and formats both into a single
 * label.
 */
package com.obvavo.beam.presentation.accountSettings.brandSettings

import android.content.Context

import com.obvavo.beam.repositories.database.BusinessType

data class BusinessTypeWithDescription(val businessType: BusinessType,
                                       val description: String) {
    fun getTypeWithDescription(context: Context): String {
        // An empty description gives only the translated type name; otherwise "Bakery" and "cakes"
        // give "Bakery - cakes".
        return if (description.isEmpty()) {
            context.getString(businessType.translation)
        } else {
            context.getString(businessType.translation) + " - " + description
        }
    }
}
