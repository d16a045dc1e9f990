/*
 * Shares the current recording to Facebook through the SDK ShareDialog and reports whether a
 * Facebook app is present. share loads the share file from the repository on the IO scheduler and
 * builds photo or video content off the main thread. It then switches to the main thread to show
 * the dialog via rxShareContent. Every dialog receives the one CallbackManager, and
 * registerCallBack must be fed the host activity's onActivityResult arguments for dialog results
 * to arrive.
 */
package com.obvavo.beam.repositories.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.model.ShareVideo
import com.facebook.share.model.ShareVideoContent
import com.facebook.share.widget.ShareDialog
import com.obvavo.beam.extensions.rxShareContent
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.tools.ApplicationStatus
import com.obvavo.beam.tools.PlayStoreUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class FacebookSdkShareRepository(private val recordFilesRepository: RecordFilesRepository) {

    /**
     * One manager per repository, so dialogs registered on it and results forwarded through
     * registerCallBack meet in the same place.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    fun registerCallBack(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    fun share(context: Activity, contentType: ShareContentType): Single<ShareItem> {
        return getShareVariant(contentType, context).subscribeOn(Schedulers.io())
    }

    /**
     * IMAGE takes the photo path; any other type, including VIDEO_WITH_AUDIO, takes the video
     * path.
     */
    private fun getShareVariant(contentType: ShareContentType, activity: Activity): Single<ShareItem> {

        return recordFilesRepository.getShareFile(contentType)
                .flatMap { if (contentType == ShareContentType.IMAGE) sharePhoto(it, activity) else shareVideo(it, activity) }
    }

    /**
     * subscribeOn keeps content building off the main thread. observeOn makes the ShareDialog be
     * constructed and shown on the main thread, as Android UI requires.
     */
    private fun shareVideo(videoFile: File, activity: Activity): Single<ShareItem> =
        getVideoContent(videoFile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { ShareDialog(activity).rxShareContent(callbackManager, it) }

    private fun sharePhoto(photoFile: File, activity: Activity): Single<ShareItem> =
        getPhotoContent(photoFile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap { ShareDialog(activity).rxShareContent(callbackManager, it) }

    /**
     * defer postpones the bitmap decode until subscription, so it runs on the IO scheduler chosen
     * in sharePhoto rather than when the chain is assembled.
     */
    private fun getPhotoContent(photoFile: File): Single<SharePhotoContent> = Single.defer(PhotoContentCallable(photoFile))

    private fun getVideoContent(videoFile: File): Single<ShareVideoContent> {
        // defer likewise postpones asking the repository for the shareable Uri until subscription
        // on the IO scheduler.
        return Single.defer {
            Single.just(ShareVideoContent.Builder()
                    .setVideo(ShareVideo.Builder()
                            .setLocalUrl(recordFilesRepository.getVideoFileShareableUri(videoFile))
                            .build())
                    .build())
        }
    }

    /**
     * Facebook Lite is checked only when the main app is not installed. For example, main app
     * absent and Lite installed gives FACEBOOK_LITE_INSTALLED, while Lite disabled or absent gives
     * NOT_INSTALLED. A disabled main app yields DISABLED even if Lite is installed.
     */
    fun checkFacebookAppStatus(context: Context): FacebookAppStatus {
        val facebookAppStatus: ApplicationStatus
                    = PlayStoreUtils.checkAppStatus(context, FACEBOOK_PACKAGE_NAME)
        return when (facebookAppStatus) {
            ApplicationStatus.DISABLED -> FacebookAppStatus.DISABLED
            ApplicationStatus.NOT_INSTALLED -> {
                val facebookLiteAppStatus = PlayStoreUtils.checkAppStatus(context, FACEBOOK_LITE_PACKAGE_NAME)
                when(facebookLiteAppStatus) {
                    ApplicationStatus.INSTALLED -> FacebookAppStatus.FACEBOOK_LITE_INSTALLED
                    else -> FacebookAppStatus.NOT_INSTALLED
                }
            }
            ApplicationStatus.INSTALLED -> FacebookAppStatus.INSTALLED
        }
    }


    companion object {
        const val FACEBOOK_PACKAGE_NAME = "com.facebook.katana"
        private const val FACEBOOK_LITE_PACKAGE_NAME = "com.facebook.lite"
    }
}
