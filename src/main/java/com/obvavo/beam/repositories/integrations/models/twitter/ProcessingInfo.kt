/*
 * Gson model of an upload's processing status: its state, an optional error, and seconds to wait
 * before checking again.
 */
package com.obvavo.beam.repositories.integrations.models.twitter

import com.google.gson.annotations.SerializedName

data class ProcessingInfo(
        @SerializedName("state")
        val state: State,
        @SerializedName("error")
        val error: ProcessingError?,
        @SerializedName("check_after_secs")
        val checkAfterSecs: Long
)
