/*
 * Does the same lookup as ShowTweetByPostId, but reads the tweet id from the share item's
 * shareItem.id, so getPostStats can fetch the tweet behind a shared item.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.presentation.myBeams.beamDetails.ShareAndIntegrationItem
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ShowTweetByShareItem(private val item: ShareAndIntegrationItem)
    : Function<MyTwitterApiClient, SingleSource<out Tweet>> {

    override fun apply(it: MyTwitterApiClient): SingleSource<out Tweet> {
        // The id string must parse as a Long; otherwise toLong throws, and the surrounding flatMap
        // emits that exception as its error.
        val call = it.statusesService.show(item.shareItem.id.toLong(), false, false, false)
        return call.executeAsync()
    }
}
