// Stand-in for Twitter Kit's REST services (not served): answered from what the app itself posted (kept in memory)
package com.twitter.sdk.android.core.services

import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.Media
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.core.models.User
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

private val tweets = CopyOnWriteArrayList<Tweet>()
private val ids = AtomicLong(System.currentTimeMillis() shl 20)

private class LocalCall<T>(private val url: String, private val answer: () -> Response<T>) : Call<T> {
    @Volatile private var executed = false
    @Volatile private var canceled = false
    override fun execute(): Response<T> = answer().also { executed = true }
    // Answers on the calling thread before returning; Retrofit's enqueue runs in the background
    // and, on Android, calls back on the main thread.
    override fun enqueue(callback: Callback<T>) {
        val response = try { execute() } catch (e: Exception) { return callback.onFailure(this, e) }
        callback.onResponse(this, response)
    }
    override fun isExecuted() = executed
    // Only records the flag, so a canceled LocalCall still answers, whereas Retrofit fails a
    // canceled call with an IOException.
    override fun cancel() {
        canceled = true
    }
    override fun isCanceled() = canceled
    override fun clone(): Call<T> = LocalCall(url, answer)
    override fun request(): Request = Request.Builder().url(url).build()
    override fun timeout(): Timeout = Timeout.NONE
}

private fun user(session: TwitterSession) = User(session.userId, session.userName.orEmpty(), "")

class StatusesService internal constructor(private val session: TwitterSession) {
    fun show(id: Long, trimUser: Boolean?, includeMyRetweet: Boolean?, includeEntities: Boolean?): Call<Tweet> =
        LocalCall("https://api.twitter.com/1.1/statuses/show.json?id=$id") {
            tweets.find { it.id == id }?.let { Response.success(it) } ?: Response.error(404, "".toResponseBody())
        }

    fun update(status: String, inReplyToStatusId: Long?, possiblySensitive: Boolean?, latitude: Double?, longitude: Double?,
               placeId: String?, displayCoordinates: Boolean?, trimUser: Boolean?, mediaIds: String?): Call<Tweet> =
        LocalCall("https://api.twitter.com/1.1/statuses/update.json") {
            Response.success(Tweet(ids.incrementAndGet(), status, user(session), 0, 0).also { tweets += it })
        }
}

class MediaService internal constructor() {
    fun upload(media: RequestBody, mediaData: RequestBody?, additionalOwners: RequestBody?): Call<Media> =
        LocalCall("https://upload.twitter.com/1.1/media/upload.json") { Response.success(Media(ids.incrementAndGet(), media.contentLength())) }
}

class AccountService internal constructor(private val session: TwitterSession) {
    fun verifyCredentials(includeEntities: Boolean?, skipStatus: Boolean?, includeEmail: Boolean?): Call<User> =
        LocalCall("https://api.twitter.com/1.1/account/verify_credentials.json") { Response.success(user(session)) }
}
