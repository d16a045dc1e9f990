/*
 * Gson model for the error object inside media processing info, holding its code, name and
 * message.
 */
package com.obvavo.beam.repositories.integrations.models.twitter

import com.google.gson.annotations.SerializedName

data class ProcessingError(
        @SerializedName("code")
        val code: Long,
        @SerializedName("name")
        val name: String,
        @SerializedName("message")
        val message: String
)
