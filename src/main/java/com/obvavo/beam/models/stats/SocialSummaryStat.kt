/*
 * Holds one social type's total and formats it as display text.
 */
package com.obvavo.beam.models.stats

import android.content.Context

import com.obvavo.beam.models.local.SocialType

data class SocialSummaryStat(
    val socialType: SocialType,
    val amount: Int
) {
    /**
     * Puts the amount before the localized type name, separated by one space.
     */
    fun valueToText(context: Context): String = "$amount ${context.getString(socialType.nameRes)}"

    companion object {
        const val ERROR_AMMOUNT = -1

        /**
         * Builds the error form, with amount ERROR_AMMOUNT (-1).
         */
        fun errorStats(socialType: SocialType) = SocialSummaryStat(socialType, ERROR_AMMOUNT)
    }
}
