/*
 * Declares one multipart POST endpoint that sends a file part with an Authorization header and
 * emits the parsed upload result.
 */
package com.obvavo.beam.repositories.grrestapi

import com.obvavo.beam.models.gr.MultimediaUploadResult

import io.reactivex.Single

import okhttp3.MultipartBody

import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface GrRestApi {
    @Multipart
    @POST("multimedia/social-ads")
    fun uploadToMultimedia(@Header("Authorization") token : String,
                           @Part filePart: MultipartBody.Part) : Single<MultimediaUploadResult>
}
