/*
 * Posts a recorded image or video to a Facebook target through the Graph API and returns the
 * created post's id as a ShareItem. The chain gets the file from RecordFilesRepository, builds a
 * parameter Bundle, fetches an access token, pairs the two and POSTs them to the target's photos
 * or videos edge. Each of those steps is a small function object in this package. Any failure
 * along the way passes through ShareErrorMapper.
 */
package com.obvavo.beam.repositories.share

import android.content.Context
import android.os.Bundle
import com.facebook.AccessToken
import com.obvavo.beam.R
import com.obvavo.beam.extensions.GraphRequestRx
import com.obvavo.beam.models.database.ShareItem
import com.obvavo.beam.models.database.SocialIntegration
import com.obvavo.beam.models.local.ShareContentType
import com.obvavo.beam.models.local.SocialType
import com.obvavo.beam.repositories.RecordFilesRepository
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File

class GraphApiFbShareRepository(private val context: Context,
                                private val recordFilesRepository: RecordFilesRepository) {

    /**
     * Nothing runs until subscription. subscribeOn(Schedulers.io()) moves the file lookup, bundle
     * creation and network calls off the caller's thread. onErrorResumeNext lets ShareErrorMapper
     * swap one Facebook forbidden error for FacebookPostOnlyToMeException.
     */
    fun share(contentType: ShareContentType, text: String, socialIntegration: SocialIntegration): Single<ShareItem> {
        return getShareVariant(contentType, text, socialIntegration)
                .onErrorResumeNext(ShareErrorMapper)
                .subscribeOn(Schedulers.io())
    }

    private fun getShareVariant(contentType: ShareContentType, text: String, socialIntegration: SocialIntegration): Single<ShareItem> {
        return recordFilesRepository.getShareFile(contentType).flatMap { recordFile ->
            if (contentType == ShareContentType.IMAGE) {
                sharePhoto(text, recordFile, socialIntegration)
            } else shareVideo(text, recordFile, socialIntegration)
        }
    }

    /**
     * The bundle is built first, then the token is fetched and paired with it, and only then does
     * the upload request start.
     */
    private fun shareVideo(text: String, videoFile: File, socialIntegration: SocialIntegration): Single<ShareItem> {
        return Single
                .create(VideoBundleSubscriber(text, videoFile))
                .flatMap { bundle ->
                    getAccessToken(socialIntegration).map(VideoTokenPairMapper(bundle))
                }
                .flatMap(VideoUploader(socialIntegration))
    }

    private fun sharePhoto(text: String, photoFile: File, socialIntegration: SocialIntegration): Single<ShareItem> {
        return Single
                .create(PhotoBundleSubscriber(text, photoFile))
                .flatMap { bundle ->
                    getAccessToken(socialIntegration).map(PhotoTokenPairMapper(bundle))
                }
                .flatMap(PhotoUploader(socialIntegration))
    }

    private fun getAccessToken(socialIntegration: SocialIntegration): Single<AccessToken> {
        return when (socialIntegration.type) {
            // A page posts with its own page token, fetched by GET /{page id}?fields=access_token.
            // The reply is rebuilt into an AccessToken with the app id from resources, the
            // returned id as user id and all other fields null.
            SocialType.FB_PAGE -> {
                val pageId = socialIntegration.id
                val request = "/$pageId"
                val parameters = Bundle()
                parameters.putString("fields", "access_token")
                GraphRequestRx.request(request, parameters)
                        .map {
                            AccessToken(it.getString("access_token"),
                                    context.getString(R.string.facebook_app_id),
                                    it.getString("id"), null, null, null, null, null, null, null)
                        }
                        .firstOrError()
            }
            else -> {
                // Any other integration type posts with the session's current user token.
                Single.just(AccessToken.getCurrentAccessToken())
            }
        }
    }
}
