/*
 * Converts one Graph group object into an FB_GROUP integration, using the administrator flag to
 * set isAvailableToChangeSettings.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType

import io.reactivex.functions.Function

import org.json.JSONObject

internal object GroupToIntegrationMapper : Function<JSONObject, SocialIntegration> {
    override fun apply(json: JSONObject): SocialIntegration {
        // Cover is optional and gives a null image, while name, id and administrator are required,
        // and a missing one throws JSONException.
        val pictureUrl = if (json.has("cover")) json.getJSONObject("cover").getString("source") else null
        val type = SocialType.FB_GROUP.name

        return SocialIntegration(name = json.getString("name"), typeString = type, id = json.getString("id"),
                imgUrl = pictureUrl, isAvailableToChangeSettings = json.getBoolean("administrator"))
    }
}
