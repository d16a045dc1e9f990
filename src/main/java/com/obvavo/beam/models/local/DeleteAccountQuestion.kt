/*
 * Maps each account-deletion reason to an analytics key and an optional string resource id, and
 * the companion lists the reasons to offer.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.R

enum class DeleteAccountQuestion(val analyticsValue: String, val stringDescriptor: Int?) {
    ANOTHER_BEAM_ACCOUNT("another_beam_account", R.string.delete_reason_i_have_another_beam_account),
    BEAM_NOT_USEFUL("beam_not_useful", R.string.delete_reason_i_dont_find_beam_useful),
    NOBODY_INTERACTS_WITH_MY_BEAMS(
        "nobody_interacts_with_my_beams",
        R.string.delete_reason_nobody_interacts_with_my_beams
    ),
    DONT_UNDERSTAND_HOW_TO_USE("dont_understand_how_to_use", R.string.delete_reason_i_dont_understand_how_to_use_beam),
    OTHER("other", R.string.delete_reason_other),
    /**
     * Reuses the "other" analytics key and has no text resource, so callers must handle the null
     * descriptor.
     */
    REASON_NOT_PROVIDED("other", null);

    companion object {
        /**
         * Leaves out REASON_NOT_PROVIDED, the one null-descriptor entry, so every listed reason
         * has text.
         */
        val enabledQuestions = listOf(
            ANOTHER_BEAM_ACCOUNT,
            BEAM_NOT_USEFUL,
            NOBODY_INTERACTS_WITH_MY_BEAMS,
            DONT_UNDERSTAND_HOW_TO_USE,
            OTHER
        )
    }
}
