/*
 * Describes each social network a share can target: its drawables, name string, whether to show a
 * description, and its share priority. Facebook pages and groups roll up to FB through parentType.
 */
package com.obvavo.beam.models.local

import com.obvavo.beam.R

enum class SocialType(val iconRes: Int,
                      val strokeIconRes: Int,
                      val nameRes: Int,
                      val showDescription: Boolean,
                      val sharePriority: Int) {
    FB(R.drawable.facebook_small, R.drawable.ic_facebook_stroke, R.string.facebook, false, 1),
    FB_PAGE(R.drawable.facebook_small, R.drawable.ic_facebook_stroke, R.string.facebook_page, true, 0),
    FB_GROUP(R.drawable.facebook_small, R.drawable.ic_facebook_stroke, R.string.facebook_group, true, 0),
    INSTAGRAM(R.drawable.instagram_small, R.drawable.ic_instagram_stroke, R.string.instagram, false, 2),
    TWITTER(R.drawable.twitter_small, R.drawable.ic_twitter_stroke, R.string.twitter, false, 0),

    /**
     * UNKNOWN uses 0 for every resource. In Android, 0 is never a valid resource id, so its icons
     * and name cannot be loaded.
     */
    UNKNOWN(0, 0, 0, false, 0);

    val parentType: SocialType
        get() = when (this) {
            FB_PAGE, FB_GROUP -> SocialType.FB
            else -> this
        }
}
