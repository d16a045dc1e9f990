/*
 * Uploads a file to the multimedia endpoint and, when the products source has a funnel, links the
 * uploaded file to that funnel. A token is fetched first, and its authorization string
 * authenticates the upload. The returned fileId then feeds the link call, and completion or errors
 * arrive on the main thread.
 */
package com.obvavo.beam.repositories.grrestapi

import android.content.Context
import com.obvavo.beam.R
import com.obvavo.beam.models.local.ProductsSourceInfo
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.beamrestapi.BeamRestApiRepository
import com.google.gson.Gson

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import org.koin.core.KoinComponent
import org.koin.core.get

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class GrRestApiRepository(okHttpClient: OkHttpClient, private val beamRestApiRepository: BeamRestApiRepository) : KoinComponent {
    /**
     * The client is built once per instance. The base URL comes from a string resource through
     * Koin, so Koin must already provide a Context. createAsync runs the calls on OkHttp's own
     * threads.
     */
    private val retrofit = Retrofit.Builder()
            .baseUrl(get<Context>().getString(R.string.gr_rest_api_url))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .client(okHttpClient)
            .build()

    private val api: GrRestApi = retrofit.create(GrRestApi::class.java)

    fun uploadToMultimedia(file: File, shareContentType: ShareContentType, productsSourceInfo: ProductsSourceInfo) =
            beamRestApiRepository.getGrToken().flatMap {
                        api.uploadToMultimedia(it.authorization, MultipartBody.Part.createFormData("file",
                                "${System.currentTimeMillis() / 1000}.${file.extension}",
                                RequestBody.create(shareContentType.getMediaType().toMediaTypeOrNull(), file)))
                    }.flatMapCompletable {
                        if (productsSourceInfo.hasFunnel())
                            // Requires autoFunnelInfo to be non-null whenever hasFunnel is true,
                            // or !! throws and the Completable fails.
                            beamRestApiRepository.autofunnelLinkMultimedia(
                                    productsSourceInfo.autoFunnelInfo!!.autofunnelId, it.fileId)
                        else
                            Completable.complete()
                    }.observeOn(AndroidSchedulers.mainThread())
}
