package com.obvavo.beam.repositories.share

import android.app.Activity
import android.content.Intent
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.local.ExternalErrorShareState
import com.obvavo.beam.models.local.ExternalInProgressShareState
import com.obvavo.beam.models.local.ExternalNotStartedShareState
import com.obvavo.beam.models.local.ExternalShareState
import com.obvavo.beam.models.local.ExternalSuccessShareState
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.models.local.clearShareState
import com.obvavo.beam.models.local.isInProgressOrFinished
import com.obvavo.beam.models.local.shareOrWait
import com.obvavo.beam.repositories.RecordFilesRepository
import com.obvavo.beam.tools.ApplicationStatus
import com.obvavo.beam.tools.PlayStoreUtils
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject
import rx_activity_result2.RxActivityResult

/**
 * Hands the recorded file to the Instagram app. Instagram reports no post, so coming back from it
 * counts as shared; the state outlives the screen that started the share.
 */
class InstagramShareRepository(private val recordFilesRepository: RecordFilesRepository) {

    private val shareState = BehaviorSubject.createDefault<ExternalShareState>(ExternalNotStartedShareState)

    val isInProgress: Boolean get() = shareState.isInProgressOrFinished()

    fun checkAppStatus(activity: Activity): ApplicationStatus = PlayStoreUtils.checkAppStatus(activity, INSTAGRAM_PACKAGE_NAME)

    fun clearShareState() = shareState.clearShareState()

    fun share(activity: Activity, contentType: ShareContentType): Single<ShareItem> = shareState.shareOrWait {
        shareState.onNext(ExternalInProgressShareState)
        recordFilesRepository.getShareFile(contentType)
                .map { file ->
                    Intent(Intent.ACTION_SEND)
                            .setPackage(INSTAGRAM_PACKAGE_NAME)
                            .setType(contentType.getMediaType())
                            .putExtra(Intent.EXTRA_STREAM, recordFilesRepository.getVideoFileShareableUri(file))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                .flatMap { RxActivityResult.on(activity).startIntent(it).firstOrError() }
                .subscribe({
                    shareState.onNext(ExternalSuccessShareState(ShareItem(ShareItem.ID_NOT_PROVIDED,
                            contentType = contentType, socialType = SocialType.INSTAGRAM)))
                }, { shareState.onNext(ExternalErrorShareState(it)) })
    }

    companion object {
        const val INSTAGRAM_PACKAGE_NAME = "com.instagram.android"
    }
}
