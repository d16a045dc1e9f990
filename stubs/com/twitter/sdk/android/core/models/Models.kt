// Stand-in for Twitter Kit's models (not served): the fields the app reads
package com.twitter.sdk.android.core.models

class User(@JvmField val id: Long, @JvmField val name: String, @JvmField val profileImageUrlHttps: String)

class Tweet(@JvmField val id: Long, @JvmField val text: String, @JvmField val user: User,
            @JvmField val favoriteCount: Int, @JvmField val retweetCount: Int)

class Media(@JvmField val mediaId: Long, @JvmField val size: Long)
