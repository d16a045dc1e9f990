/*
 * Copies a photo or video file into the device's shared media collection through the
 * ContentResolver and emits the new item's content Uri. Both sendFileToLIbrary overloads choose
 * the image or video path by content type and move the copy work onto the IO scheduler. Each path
 * inserts a MediaStore row and streams the file into it through a writable file descriptor. On
 * Android Q and later it then clears the pending flag so the item becomes visible. The companion
 * method asks for write-storage permission only below Android Q; otherwise it emits an already
 * granted result.
 */
package com.obvavo.beam.repositories.photos

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.obvavo.beam.R
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import kotlin.io.use
import okio.buffer
import okio.sink
import okio.source

class MediaFileAdder(
        private val context: Context, private val recordFilesRepository: RecordFilesRepository
) {
    companion object {
        /**
         * Below Q, writing into the shared collections needs WRITE_EXTERNAL_STORAGE, so the user
         * is asked. From Q on, the app's own MediaStore inserts need no such permission, so a
         * Permission with granted true and no rationale is emitted immediately.
         */
        fun requestExternalStoragePermissionIfNeeded(activity: Activity): Observable<Permission> {
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                RxPermissions(activity).requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                Observable.just(Permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, true, false))
            }
        }
    }

    private val resolver = context.contentResolver

    /**
     * The share file is created by the repository when this method is called, on the caller's
     * thread, not at subscription. The when has no else, so adding a ShareContentType value will
     * not compile until it is handled here.
     */
    fun sendFileToLIbrary(shareContentType: ShareContentType): Single<Uri> {
        return when (shareContentType) {
            ShareContentType.IMAGE -> sendPhotoToLibrary(recordFilesRepository.createPhotoFile(ActionType.SHARE))
            ShareContentType.VIDEO, ShareContentType.VIDEO_WITH_AUDIO -> sendVideoToLibrary(recordFilesRepository.createVideoFile(ActionType.SHARE))
        }.run {
            // This makes the insert and copy inside Single.create run on the IO scheduler instead
            // of the subscriber's thread.
            subscribeOn(Schedulers.io())
        }
    }

    /**
     * Same routing as the overload above, but copies a file the caller supplies.
     */
    fun sendFileToLIbrary(shareContentType: ShareContentType, file: File): Single<Uri> {
        return when (shareContentType) {
            ShareContentType.IMAGE -> sendPhotoToLibrary(file)
            ShareContentType.VIDEO, ShareContentType.VIDEO_WITH_AUDIO -> sendVideoToLibrary(file)
        }.run {
            subscribeOn(Schedulers.io())
        }
    }


    /**
     * Single.create turns any exception thrown in this block into onError. That includes the
     * NullPointerException from !! when insert or openFileDescriptor returns null, and IOException
     * from copy.
     */
    private fun sendPhotoToLibrary(inputFile: File): Single<Uri> {
        return Single.create { emitter ->
            val collection = if (SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }
            val details = ContentValues().apply {
                // The name is fixed per type: with an app name X the item is called "X
                // Animation.png".
                put(MediaStore.MediaColumns.DISPLAY_NAME, buildFileName("png"))
                if (SDK_INT >= Build.VERSION_CODES.Q) {
                    // While IS_PENDING is 1, the row is hidden from other apps as its bytes are
                    // written.
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            val contentUri = resolver.insert(collection, details)!!
            // use closes the descriptor even if copy throws, and it closes before the pending flag
            // is cleared.
            resolver.openFileDescriptor(contentUri, "w")!!.use { pfd ->
                copy(inputFile, pfd)
            }
            // If copy threw, this step is skipped and on Q and later the row stays pending.
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                details.clear()
                details.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(contentUri, details, null, null)
            }
            // If the subscriber disposed during the copy, no Uri is emitted, although the item has
            // already been written.
            if (!emitter.isDisposed) {
                emitter.onSuccess(contentUri)
            }
        }
    }

    /**
     * Mirrors sendPhotoToLibrary but targets the video collection with an "mp4" name.
     */
    private fun sendVideoToLibrary(inputFile: File): Single<Uri> {
        return Single.create { emitter ->
            val collection = if (SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            } else {
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            }
            val details = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, buildFileName("mp4"))
                if (SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.IS_PENDING, 1)
                }
            }
            val contentUri = resolver.insert(collection, details)!!
            resolver.openFileDescriptor(contentUri, "w")!!.use { pfd ->
                copy(inputFile, pfd)
            }
            if (SDK_INT >= Build.VERSION_CODES.Q) {
                details.clear()
                details.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(contentUri, details, null, null)
            }
            if (!emitter.isDisposed) {
                emitter.onSuccess(contentUri)
            }
        }
    }

    /**
     * For example, "mp4" gives the app name followed by " Animation.mp4".
     */
    private fun buildFileName(fileExtension: String): String {
        return context.getString(R.string.app_name) + " Animation." + fileExtension
    }

    /**
     * writeAll reads the source until it is exhausted. The inner use closes the buffered sink
     * first, which flushes any remaining bytes before the file input is closed.
     */
    @Throws(IOException::class)
    fun copy(file: File, fd: ParcelFileDescriptor) {
        FileInputStream(file).source().use { input ->
            FileOutputStream(fd.fileDescriptor).sink().buffer().use { output ->
                output.writeAll(input)
            }
        }
    }
}
