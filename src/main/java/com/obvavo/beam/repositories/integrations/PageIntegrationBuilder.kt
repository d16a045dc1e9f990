/*
 * Builds an FB_PAGE integration from two objects: name and id come from the page object given at
 * construction, and the image URL comes from data.url of the picture response. A missing key
 * throws JSONException.
 */
package com.obvavo.beam.repositories.integrations

import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.SocialType
import io.reactivex.functions.Function
import org.json.JSONObject

internal class PageIntegrationBuilder(private val item: JSONObject) : Function<JSONObject, SocialIntegration> {

    override fun apply(json: JSONObject) =
            SocialIntegration(
                    typeString = SocialType.FB_PAGE.name,
                    name = item.getString("name"),
                    id = item.getString("id"),
                    imgUrl = json.getJSONObject("data").getString("url"))
}
