/*
 * POSTs the paired Bundle to the integration's /photos edge, authorised by the paired access
 * token, and maps the JSON reply to a ShareItem.
 */
package com.obvavo.beam.repositories.share

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.HttpMethod
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.SocialIntegration
import io.reactivex.SingleSource

class PhotoUploader(private val socialIntegration: SocialIntegration) : io.reactivex.functions.Function<Pair<AccessToken, Bundle>, SingleSource<out ShareItem>> {
    override fun apply(it: Pair<AccessToken, Bundle>): SingleSource<out ShareItem> {
        // singleOrError fails the Single if the request emits no response or more than one.
        return GraphRequestRx.request("/${socialIntegration.id}/photos",
                it.second,
                HttpMethod.POST,
                it.first)
                .map(PhotoResponseMapper)
                .singleOrError()
    }
}
