/*
 * Posts a photo tweet: it uploads the file as a PNG media body, takes the media id from the
 * result, and passes that id as a string to a status update with the given text.
 */
package com.obvavo.beam.repositories.share

import com.obvavo.beam.extensions.executeAsync
import com.obvavo.beam.repositories.integrations.models.twitter.MyTwitterApiClient
import com.twitter.sdk.android.core.models.Tweet
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

internal class SharePhotoFunction(private val file: File, private val text: String) : Function<MyTwitterApiClient, SingleSource<out Tweet>> {

    /**
     * The status update runs only after the upload succeeds; a failed upload fails the Single
     * without posting.
     */
    override fun apply(client: MyTwitterApiClient) =
            client.mediaService.upload(file.asRequestBody("image/png".toMediaType()), null, null).executeAsync()
                    .map(MediaIdExtractor)
                    .flatMap { client.statusesService.update(text, 0, false, 0.0, 0.0, "", false, false, it.toString()).executeAsync() }
}
