/*
 * Retrofit declarations for a chunked media upload. Init comes first, because append, finalize and
 * status all need the media id it returns. Append sends the data in segments, finalize ends the
 * upload, and status reads processing info for that id.
 */
package com.obvavo.beam.repositories.integrations.models.twitter

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Every call takes the absolute upload URL, overriding the client's base URL; the command query
 * selects the step.
 */
interface UploadService {

    /**
     * Sends one segment as the multipart part named media; segment_index gives that segment's
     * position within the given media id.
     */
    @Multipart
    @POST
    @Streaming
    fun append(
            @Url url: String,
            @Query("command") command: String,
            @Query("media_id") mediaId: Long,
            @Query("segment_index") segmentIndex: Int,
            @Part("media") body: RequestBody
    ): Call<UploadedMedia>


    /**
     * Declares type, total size and category up front and returns the media id that later calls
     * require.
     */
    @POST
    fun init(
            @Url url: String,
            @Query("command") command: String,
            @Query("media_type") mediaType: String,
            @Query("total_bytes") totalBytes: Long,
            @Query("media_category") category: String
    ): Call<UploadedMedia>

    @POST
    fun finalize(
            @Url url: String,
            @Query("command") command: String,
            @Query("media_id") mediaId: Long
    ): Call<UploadedMedia>

    /**
     * Its processing_info carries the state and the checkAfterSecs delay.
     */
    @GET
    fun status(
            @Url url: String,
            @Query("command") command: String,
            @Query("media_id") mediaId: Long
    ): Call<UploadedMedia>

}
