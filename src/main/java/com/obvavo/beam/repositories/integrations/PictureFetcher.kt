/*
 * Requests a large version of the page's picture with redirect=false, so the Graph API answers
 * with JSON holding the URL under data instead of the image. That response then becomes a page
 * integration.
 */
package com.obvavo.beam.repositories.integrations

import android.os.Bundle
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import org.json.JSONObject

internal object PictureFetcher : Function<JSONObject, ObservableSource<SocialIntegration>> {
    override fun apply(item: JSONObject) =
            GraphRequestRx.request("/${item.getString("id")}/picture", Bundle().apply {
                putBoolean("redirect", false)
                putString("type", "large")
            }).map(PageIntegrationBuilder(item))
}
