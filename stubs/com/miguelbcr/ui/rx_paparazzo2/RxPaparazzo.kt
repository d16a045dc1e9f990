// Stand-in for RxPaparazzo2 (not served): picks an image from the gallery or the camera, copies it to app storage, crops it if asked.
package com.miguelbcr.ui.rx_paparazzo2

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.core.content.FileProvider
import com.miguelbcr.ui.rx_paparazzo2.entities.Config
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.miguelbcr.ui.rx_paparazzo2.entities.Response
import com.miguelbcr.ui.rx_paparazzo2.entities.TargetUi
import com.miguelbcr.ui.rx_paparazzo2.interactors.CropImage
import com.miguelbcr.ui.rx_paparazzo2.interactors.ImageUtils
import com.miguelbcr.ui.rx_paparazzo2.interactors.StartIntent
import com.yalantis.ucrop.UCrop
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.File

object RxPaparazzo {
    /** Results arrive through a headless fragment, so there is nothing to hook into the application. */
    @JvmStatic
    fun register(application: Application) = Unit

    @JvmStatic
    fun single(activity: Activity) = SingleSelectionBuilder(activity)

    class SingleSelectionBuilder internal constructor(private val activity: Activity) {
        private val config = Config()

        fun crop(options: UCrop.Options) = apply { config.setCrop(options) }

        fun useInternalStorage() = apply { config.useInternalStorage = true }

        fun usingGallery(): Observable<Response<Activity, FileData>> =
            pick(Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), null)

        fun usingCamera(): Observable<Response<Activity, FileData>> {
            val file = ImageUtils(TargetUi(activity), config).newFile("jpg")
            val uri = FileProvider.getUriForFile(activity, activity.packageName + ".file_provider", file)
            val intent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            return pick(intent, file)
        }

        private fun pick(intent: Intent, cameraFile: File?): Observable<Response<Activity, FileData>> {
            val targetUi = TargetUi(activity)
            val startIntent = StartIntent(targetUi)
            val imageUtils = ImageUtils(targetUi, config)
            // No camera or storage permission is asked for before the picker starts, whereas
            // RxPaparazzo grants the needed permissions itself first.
            return startIntent.start(intent).toObservable().observeOn(Schedulers.io()).flatMap { result ->
                val uri = result.resultData?.data
                if (result.resultCode != Activity.RESULT_OK || (cameraFile == null && uri == null)) {
                    cameraFile?.delete()
                    Observable.just(Response<Activity, FileData>(activity, result.resultCode, null))
                } else {
                    val picked = if (cameraFile != null) imageUtils.fileData(cameraFile, "image/jpeg") else imageUtils.copy(uri!!)
                    // The crop runs at once with no screen shown, whereas RxPaparazzo opens
                    // uCrop's crop activity for the user to adjust.
                    CropImage(targetUi, config, startIntent, imageUtils).with(picked).react()
                        .map { Response(activity, Activity.RESULT_OK, it) }
                }
            }
        }
    }
}
