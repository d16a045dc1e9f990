/*
 * Extends the Twitter SDK client with a media upload service, keeping the upload URL for callers
 * to pass per request.
 */
package com.obvavo.beam.repositories.integrations.models.twitter

import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterSession
import okhttp3.OkHttpClient

class MyTwitterApiClient(okHttpClient: OkHttpClient, session: TwitterSession, val uploadUrl: String) : TwitterApiClient(session, okHttpClient) {
    /**
     * Each access calls getService for the UploadService interface.
     */
    val uploadService: UploadService
        get() = getService(UploadService::class.java)
}
