/*
 * Provides recent gallery images from MediaStore as a live Flowable, rewrites photos whose EXIF
 * orientation is non-zero, and runs a crop flow that yields the cropped file's Uri. The gallery
 * stream starts with one query and then re-queries on each MediaStore change through
 * ImagesObserverSubscribe. Rotation fixing decodes through BitmapLoadSubscriber into the cache
 * directory and then saves a PNG with BitmapFileSaver. The helper classes reach context,
 * contentResolver and maxBitmapSize through their internal visibility.
 */
package com.obvavo.beam.repositories.photos

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.miguelbcr.ui.rx_paparazzo2.entities.Config
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.miguelbcr.ui.rx_paparazzo2.entities.TargetUi
import com.miguelbcr.ui.rx_paparazzo2.interactors.CropImage
import com.miguelbcr.ui.rx_paparazzo2.interactors.ImageUtils
import com.miguelbcr.ui.rx_paparazzo2.interactors.StartIntent
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class LocalPhotosRepository(
        internal val context: Context) {

    companion object {

        /**
         * Caps each query result; the cursor loop stops reading rows once this many entries have
         * been collected.
         */
        private const val MAX_IMAGE_FROM_GALLERY = 58

        private val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        /**
         * The projection names DATA twice, so each row's file path fills both the image field and
         * the thumbnail field.
         */
        private val columns =
                arrayOf(
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATA)

        // Newest images first.
        private const val orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC"
    }

    internal val contentResolver: ContentResolver = context.contentResolver

    /**
     * startWith runs the first query when this method is called, not when the stream is
     * subscribed. With DROP, change updates are discarded while downstream has no outstanding
     * requests.
     */
    fun getImagesObservable(): Flowable<List<GalleryImage>> =
            Flowable.create(ImagesObserverSubscribe(this), BackpressureStrategy.DROP)
                    .startWith(getImagesFromContentResolver())

    internal fun getImagesFromContentResolver(): List<GalleryImage> {
        val imagesList = arrayListOf<GalleryImage>()

        // If the query returns null, the method returns an empty list. use closes the cursor.
        contentResolver.query(uri, columns, null, null, orderBy)?.use { cursor ->
            while (cursor.moveToNext() && imagesList.size < MAX_IMAGE_FROM_GALLERY) {
                val imageUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val thumbnailUrl = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
                imagesList.add(GalleryImage(imageUrl, thumbnailUrl))
            }
        }
        return imagesList
    }

    fun fixRotation(file: File): Single<File> = Single
            .defer<File> {
                val exifOrientation = BitmapLoadUtils.getExifOrientation(context, Uri.fromFile(file))
                // A rotation of 0 degrees means the original file passes through untouched.
                // Otherwise the decoded bitmap is re-encoded as PNG to a cache-directory file with
                // the same name.
                val single = if (BitmapLoadUtils.exifToDegrees(exifOrientation) == 0) {
                    Single.just(file)
                } else {
                    loadImageWithRotationFix(file)
                            .observeOn(Schedulers.io())
                            .map(BitmapFileSaver)
                }
                // The EXIF read above runs on whichever thread subscribes. Only the inner Single
                // is subscribed on io, and its result is delivered on the main thread.
                single
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }

    private fun loadImageWithRotationFix(file: File): Single<Pair<File, Bitmap>> = Single
            .create(BitmapLoadSubscriber(this, file))

    /**
     * Computed on first use, then reused for every decode.
     */
    internal val maxBitmapSize by lazy { BitmapLoadUtils.calculateMaxBitmapSize(context) }

    fun cropImage(activity: Activity, ucropOptions: UCrop.Options, file: File): Maybe<Uri> = Config().let { config ->
        config.setCrop(ucropOptions)
        config.setFileProviderPath("SocialAds/")
        config.setSendToMediaScanner(true)

        val targetUi = TargetUi(activity)

        CropImage(targetUi, config, StartIntent(targetUi), ImageUtils(targetUi, config))
                .with(FileData(file, false, file.name, "image/*"))
                .react()
                .mapPaparazzoException()
                .map(FileDataToUriMapper)
                .singleElement()
    }

    /**
     * Turns the crop library's user-cancel error into UserActionCancelledException; other errors
     * pass through.
     */
    private fun <T> Observable<T>.mapPaparazzoException(): Observable<T> = onErrorResumeNext(UserCancelErrorMapper<T>())
}
