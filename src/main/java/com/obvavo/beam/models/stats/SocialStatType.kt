/*
 * Social stat kinds, each carrying the string resource that supplies its display label.
 */
package com.obvavo.beam.models.stats

import androidx.annotation.StringRes
import com.obvavo.beam.R

enum class SocialStatType constructor(@StringRes val nameRes: Int) {

    SHARE(R.string.shares),
    LIKES(R.string.likes),
    COMMENTS(R.string.comments),
    RE_TWEETS(R.string.retweets),
}
