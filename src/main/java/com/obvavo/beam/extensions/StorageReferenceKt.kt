/*
 * Adapts Firebase Storage tasks to RxJava. Upload, download, download-URL and delete each start
 * their Task inside create, so nothing happens until subscription and each subscription starts a
 * new Task. Uploads and downloads emit only the final snapshot, not progress, because rxTask
 * listens for completion alone.
 */
package com.obvavo.beam.extensions

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import io.reactivex.Completable
import io.reactivex.Observable
import java.io.File
import java.io.InputStream

fun StorageReference.rxPutFile(uri: Uri, metadata: StorageMetadata): Observable<UploadTask.TaskSnapshot> =
        rxTask { putFile(uri, metadata) }

fun StorageReference.rxPutStream(stream: InputStream, metadata: StorageMetadata): Observable<UploadTask.TaskSnapshot> =
        rxTask { putStream(stream, metadata) }

fun StorageReference.rxGetFile(destinationFile: File): Observable<FileDownloadTask.TaskSnapshot> =
        rxTask { getFile(destinationFile) }

fun StorageReference.rxGetDownloadUrl(): Observable<Uri> = rxTask { downloadUrl }

fun StorageReference.rxDelete(): Completable = Completable.create { emitter ->
    delete().addOnCompleteListener(TopicCompleteListener(emitter))
}

/**
 * The task starts on subscription; its result is emitted once, then the stream completes.
 */
private fun <T> rxTask(start: () -> Task<T>): Observable<T> = Observable.create { emitter ->
    start().addOnCompleteListener {
        // A disposed subscriber gets nothing, but disposal does not cancel the Task, which still
        // runs to the end.
        if (!emitter.isDisposed) {
            if (it.isSuccessful) {
                // A successful Task is taken to carry a non-null result, which is emitted once
                // before the stream completes.
                emitter.onNext(it.result!!)
                emitter.onComplete()
            } else {
                // The failed Task's exception becomes the stream's error.
                emitter.onError(it.exception!!)
            }
        }
    }
}
