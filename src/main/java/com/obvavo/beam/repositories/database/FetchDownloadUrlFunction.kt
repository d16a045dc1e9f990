/*
 * After an upload finishes, asks the uploaded file's storage reference for its download URL,
 * switching the stream from the upload snapshot to that Uri.
 */
package com.obvavo.beam.repositories.database

import android.net.Uri
import com.obvavo.beam.extensions.rxGetDownloadUrl
import com.google.firebase.storage.UploadTask
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

@Suppress("UNCHECKED_CAST")
internal object FetchDownloadUrlFunction : Function<UploadTask.TaskSnapshot, ObservableSource<out Uri>> {
    override fun apply(snapshot: UploadTask.TaskSnapshot): ObservableSource<out Uri> =
        snapshot.storage.rxGetDownloadUrl()
}
