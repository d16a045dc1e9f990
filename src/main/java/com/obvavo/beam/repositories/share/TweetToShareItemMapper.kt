/*
 * Records a posted tweet as a ShareItem keyed by the tweet id in string form.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.models.database.ShareItem
import com.twitter.sdk.android.core.models.Tweet
import io.reactivex.functions.Function

internal object TweetToShareItemMapper : Function<Tweet, ShareItem> {

    override fun apply(t: Tweet) =
            ShareItem(t.id.toString())
}
