/*
 * Builds Facebook photo share content by decoding the given file into a bitmap, as a Callable for
 * Single.defer, so the decode happens at subscription.
 */
package com.obvavo.beam.repositories.share

import android.graphics.BitmapFactory
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import io.reactivex.Single
import io.reactivex.SingleSource
import java.io.File
import java.util.concurrent.Callable

internal class PhotoContentCallable internal constructor(private val photoFile: File) : Callable<SingleSource<out SharePhotoContent>> {
    /**
     * decodeFile without options loads the whole image at full resolution into memory.
     */
    override fun call(): SingleSource<out SharePhotoContent> = Single.just(
            SharePhotoContent.Builder()
                    .addPhoto(SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(photoFile.path)).build())
                    .build())
}
