/*
 * Looks up one tweet by a post id held as a string, for use with flatMap once a Twitter client has
 * been created.
 */
package com.obvavo.beam.repositories.stats

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.models.Tweet

import io.reactivex.SingleSource
import io.reactivex.functions.Function

internal class ShowTweetByPostId(private val postId: String)
    : Function<MyTwitterApiClient, SingleSource<out Tweet>> {

    override fun apply(it: MyTwitterApiClient): SingleSource<out Tweet> {
        // toLong throws NumberFormatException for a non-numeric id, and the enclosing flatMap
        // turns that into the Single's error.
        val call = it.statusesService.show(postId.toLong(), false, false, false)
        return call.executeAsync()
    }
}
