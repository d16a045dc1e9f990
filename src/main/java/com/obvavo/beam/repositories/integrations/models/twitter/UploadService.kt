package com.obvavo.beam.repositories.integrations.models.twitter

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming

/**
 * Every call uses one absolute URL, overriding the client's base URL; the command query selects
 * the step.
 */
interface UploadService {

    /**
     * The chunk goes as the multipart media part; segmentIndex orders the chunks of one mediaId.
     */
    @Multipart
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    @Streaming
    fun append(
            @Query("command") command: String,
            @Query("media_id") mediaId: Long,
            @Query("segment_index") segmentIndex: Int,
            @Part("media") body: RequestBody
    ): Call<UploadedMedia>


    /**
     * The reply carries the mediaId that append, finalize and status take.
     */
    @POST("https://upload.twitter.com/1.1/media/upload.json")
    fun init(
            @Query("command") command: String,
            @Query("media_type") mediaType: String,
            @Query("total_bytes") totalBytes: Long,
            @Query("media_category") category: String
    ): Call<UploadedMedia>

    @POST("https://upload.twitter.com/1.1/media/upload.json")
    fun finalize(
            @Query("command") command: String,
            @Query("media_id") mediaId: Long
    ): Call<UploadedMedia>

    /**
     * GET, unlike the others; processingInfo in the reply tells whether to poll again.
     */
    @GET("https://upload.twitter.com/1.1/media/upload.json")
    fun status(
            @Query("command") command: String,
            @Query("media_id") mediaId: Long
    ): Call<UploadedMedia>

}
