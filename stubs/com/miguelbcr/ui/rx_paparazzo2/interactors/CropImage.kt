// Stand-in for RxPaparazzo2 (not served): crops without a crop screen: the centred largest area of the asked aspect ratio, scaled down to the max size.
package com.miguelbcr.ui.rx_paparazzo2.interactors

import android.graphics.Bitmap
import android.net.Uri
import com.miguelbcr.ui.rx_paparazzo2.entities.Config
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.miguelbcr.ui.rx_paparazzo2.entities.TargetUi
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlin.math.min

class CropImage(targetUi: TargetUi, private val config: Config, startIntent: StartIntent, private val imageUtils: ImageUtils) {
    private lateinit var fileData: FileData

    fun with(fileData: FileData): CropImage {
        this.fileData = fileData
        return this
    }

    /**
     * The toolbar and widget colours kept in the options are ignored here, since no crop screen is
     * shown.
     */
    fun react(): Observable<FileData> = Observable.fromCallable {
        val options = config.crop ?: return@fromCallable fileData
        val context = imageUtils.context
        val max = BitmapLoadUtils.calculateMaxBitmapSize(context)
        var bitmap = BitmapLoadUtils.decode(context, Uri.fromFile(fileData.file), max, max).first
        if (options.aspectX > 0 && options.aspectY > 0) {
            val ratio = options.aspectX / options.aspectY
            val w = min(bitmap.width.toFloat(), bitmap.height * ratio).toInt().coerceAtLeast(1)
            val h = min(bitmap.height.toFloat(), bitmap.width / ratio).toInt().coerceAtLeast(1)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
        }
        if (options.maxWidth > 0 && options.maxHeight > 0) {
            val scale = min(1f, min(options.maxWidth.toFloat() / bitmap.width, options.maxHeight.toFloat() / bitmap.height))
            if (scale < 1f) bitmap = Bitmap.createScaledBitmap(bitmap,
                (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
        }
        val format = options.compressFormat
        val extension = if (format == Bitmap.CompressFormat.PNG) "png" else if (format == Bitmap.CompressFormat.JPEG) "jpg" else "webp"
        val file = imageUtils.newFile(extension)
        file.outputStream().use { bitmap.compress(format, 90, it) }
        imageUtils.fileData(file, "image/$extension")
    }.subscribeOn(Schedulers.io())
}
