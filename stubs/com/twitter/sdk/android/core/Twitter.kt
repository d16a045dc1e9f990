// Stand-in for Twitter Kit's setup and sessions (not served): configuration and the active session, kept in memory
package com.twitter.sdk.android.core

import android.content.Context

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)

class TwitterConfig private constructor(val context: Context, val twitterAuthConfig: TwitterAuthConfig?) {
    class Builder(private val context: Context) {
        private var authConfig: TwitterAuthConfig? = null
        fun twitterAuthConfig(config: TwitterAuthConfig) = apply { authConfig = config }
        fun build() = TwitterConfig(context.applicationContext, authConfig)
    }
}

object Twitter {
    @Volatile internal var config: TwitterConfig? = null

    @JvmStatic fun initialize(config: TwitterConfig) {
        this.config = config
    }
}

class TwitterAuthToken(val token: String, val secret: String)

class TwitterSession(val authToken: TwitterAuthToken, val userId: Long, val userName: String?)

interface SessionManager<T> {
    var activeSession: T?
    fun clearActiveSession()
}

class TwitterCore private constructor() {
    val sessionManager: SessionManager<TwitterSession> = object : SessionManager<TwitterSession> {
        @Volatile override var activeSession: TwitterSession? = null
        override fun clearActiveSession() {
            activeSession = null
        }
    }

    companion object {
        private val instance = TwitterCore()
        @JvmStatic fun getInstance() = instance
    }
}

open class TwitterException(message: String) : RuntimeException(message)

class TwitterAuthException(message: String) : TwitterException(message)

/**
 * Holds only data; Twitter Kit's Result also carries the Retrofit response.
 */
class Result<T>(@JvmField val data: T)

/**
 * Does not implement Retrofit's Callback as Twitter Kit's does, so it cannot go to Call.enqueue.
 */
abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}
