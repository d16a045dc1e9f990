/*
 * Builds paths for photo and video files inside a "workspace" folder under the app's private files
 * directory, and turns a file into a content URI through FileProvider. SHARE, BEAM_MORE and
 * GR_FILE all share the fixed base name "post", so each extension maps to one reused file.
 * DOWNLOAD gets a timestamped name instead. getShareFile and getActiveBeamSize resolve that fixed
 * share file.
 */
package com.obvavo.beam.repositories

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.obvavo.beam.models.local.ActionType
import com.obvavo.beam.models.local.ShareContentType
import io.reactivex.Single
import java.io.File
import org.joda.time.DateTime

class RecordFilesRepository(private val context: Context) {

    fun getShareFile(contentType: ShareContentType): Single<File> {
        return Single.create<File> {
            // Only IMAGE gives a .png; every other content type gives an .mp4.
            it.onSuccess(
                if (contentType == ShareContentType.IMAGE) createPhotoFile(ActionType.SHARE)
                else createVideoFile(ActionType.SHARE)
            )
        }
    }

    fun createPhotoFile(actionType: ActionType) = File(getOutputDir(), createFileName(actionType) + ".png")

    fun createVideoFile(actionType: ActionType) = File(getOutputDir(), createFileName(actionType) + ".mp4")

    private fun createFileName(actionType: ActionType) = when (actionType) {
        ActionType.SHARE, ActionType.BEAM_MORE, ActionType.GR_FILE -> "post"
        // DateTime.now() as text gives a timestamp, so separate downloads get different names.
        ActionType.DOWNLOAD -> "GrSocialAd_${DateTime.now()}"
    }

    private fun getOutputDir(): File {
        val path = File(context.filesDir, "workspace/")
        // Runs on every call and creates the folder if it is missing; the result is not checked.
        path.mkdirs()
        return path
    }

    fun getActiveBeamSize(contentType: ShareContentType): Single<Long> {
        // File.length() returns 0 when the file does not exist yet.
        return getShareFile(contentType).map { it.length() }
    }

    fun getVideoFileShareableUri(videoFile: File): Uri {
        // The file must lie inside a path that the provider registered for this authority exposes,
        // or FileProvider throws.
        return FileProvider.getUriForFile(context, "com.obvavo.beam.file_provider", videoFile)
    }

    fun createMediaPath(actionType: ActionType, contentType: ShareContentType) =
        when (contentType) {
            ShareContentType.IMAGE -> createPhotoFile(actionType)
            ShareContentType.VIDEO, ShareContentType.VIDEO_WITH_AUDIO -> createVideoFile(actionType)
        }
}
