/*
 * Drives the Unsplash photo details screen. On bind it reads the chosen BaseImage from the extras
 * and starts a download. The download fetches the full-size bitmap through Glide, saves it through
 * UnsplashRepository on the io scheduler and hands the resulting file Uri to the view. onApply
 * returns to the calling activity whatever Uri the last successful download stored.
 */
package com.obvavo.beam.presentation.editor.imageElement.unsplash.details

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.obvavo.beam.extensions.glide
import com.obvavo.beam.extensions.intoBitmap
import com.obvavo.beam.extensions.register
import com.obvavo.beam.presentation.base.BaseAnalyticsPresenter
import com.obvavo.beam.presentation.editor.imageElement.baseSearch.BaseImage
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.EventType
import com.obvavo.beam.repositories.ScreenName
import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UnsplashDetailsPresenter(
    private val unsplashRepository: UnsplashRepository,
    private val analyticsRepository: AnalyticsRepository
) : BaseAnalyticsPresenter<UnsplashDetailsContract.View>(
    analyticsRepository,
    ScreenName.UNSPLASH_PHOTO
),
    UnsplashDetailsContract.Presenter {

    /**
     * KEY_PHOTO names the extra read in bind, and KEY_FILE_PATH names the result extra set in
     * onApply.
     */
    companion object {
        const val KEY_PHOTO = "photo"
        const val KEY_FILE_PATH = "file"
    }

    private lateinit var photo: BaseImage
    /**
     * Stays null until a download succeeds; it is set on the main thread in downloadPhoto's
     * success callback and read by onApply.
     */
    private var photoUri: Uri? = null

    override fun bind(extras: Bundle?, savedInstanceState: Bundle?) {
        super.bind(extras, savedInstanceState)
        // The extras must be non-null and carry a parcelable under KEY_PHOTO; otherwise the
        // assertions throw before any download starts.
        photo = extras!!.getParcelable(KEY_PHOTO)!!
        downloadPhoto()
    }

    override fun downloadPhoto() {
        // Fetches the full image as a bitmap and saves it off the main thread, then switches to
        // the main thread so the callbacks can touch the view; the loader is shown as soon as the
        // chain is subscribed.
        view.activity.glide
            .asBitmap()
            .load(photo.fullImageUrl)
            .intoBitmap()
            .flatMap { bitmap -> saveBitmap(bitmap) }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { view.showLoader() }
            .subscribe({
                view.hideLoader()
                photoUri = it
                view.showImage(photoUri!!, photo.userName!!)
            }, {
                // A failure while loading, saving or mapping ends here and replaces the image area
                // with the error state.
                view.handleErrorSilently(it)
                view.showErrorState()
            }).register(this)
    }

    private fun saveBitmap(bitmap: Bitmap): Single<Uri> {
        // fromCallable defers the blocking save until subscription, and subscribeOn moves that
        // work to the io scheduler; the returned File is then mapped to a file Uri.
        return Single.fromCallable { unsplashRepository.saveImage(bitmap) }
            .map(FileToUriMapper)
            .subscribeOn(Schedulers.io())
    }

    override fun onApply() {
        // Reports the download to Unsplash and logs the analytics event before returning the
        // result; photo.id must be non-null.
        unsplashRepository.sendDownloadStatsToUnsplash(photo.id!!)
        analyticsRepository.logEvent(EventType.USE_UNSPLASH_PHOTO)
        view.activity.setResult(Activity.RESULT_OK, Intent().putExtra(KEY_FILE_PATH, photoUri))
        view.activity.finish()
    }

    override fun onAuthorClick() {
        // Opens photo.link with whichever app handles ACTION_VIEW for that Uri.
        view.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(photo.link)))
    }
}
