/*
 * Gson maps the JSON strings enabled and disabled to these constants.
 */
package com.obvavo.beam.models.gr

import com.google.gson.annotations.SerializedName

enum class GrStatus{
    @SerializedName("enabled") ENABLED,
    @SerializedName("disabled") DISABLED
}
