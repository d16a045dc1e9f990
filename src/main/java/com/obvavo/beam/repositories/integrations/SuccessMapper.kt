/*
 * Maps any successful Graph response to true, whatever its JSON body contains.
 */
package com.obvavo.beam.repositories.integrations

import io.reactivex.functions.Function
import org.json.JSONObject

internal object SuccessMapper : Function<JSONObject, Boolean> {
    override fun apply(json: JSONObject) = true
}
