/*
 * Processing states, each mapped by Gson from the lowercase string used in upload responses.
 */
package com.obvavo.beam.repositories.integrations.models.twitter

import com.google.gson.annotations.SerializedName

enum class State {
    @SerializedName("pending") PENDING,
    @SerializedName("in_progress") IN_PROGRESS,
    @SerializedName("failed") FAILED,
    @SerializedName("succeeded") SUCCEEDED
}
