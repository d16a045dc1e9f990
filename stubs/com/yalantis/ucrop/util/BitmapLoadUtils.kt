// Stand-in for uCrop (not served): sampled bitmap decoding with the EXIF orientation applied (androidx ExifInterface).
package com.yalantis.ucrop.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import com.yalantis.ucrop.callback.BitmapLoadCallback
import com.yalantis.ucrop.model.ExifInfo
import java.io.IOException
import kotlin.math.sqrt

object BitmapLoadUtils {
    @JvmStatic
    fun decodeBitmapInBackground(context: Context, imageUri: Uri, outputUri: Uri?, requiredWidth: Int, requiredHeight: Int,
                                 loadCallback: BitmapLoadCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                val (bitmap, exif) = decode(context, imageUri, requiredWidth, requiredHeight)
                main.post { loadCallback.onBitmapLoaded(bitmap, exif, imageUri.path!!, outputUri?.path) }
            } catch (e: Exception) {
                main.post { loadCallback.onFailure(e) }
            }
        }.start()
    }

    internal fun decode(context: Context, uri: Uri, requiredWidth: Int, requiredHeight: Int): Pair<Bitmap, ExifInfo> {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Cannot decode $uri")
        var sample = 1
        while (bounds.outWidth / sample > requiredWidth || bounds.outHeight / sample > requiredHeight) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Cannot decode $uri")
        val orientation = getExifOrientation(context, uri)
        val exif = ExifInfo(orientation, exifToDegrees(orientation), exifToTranslation(orientation))
        if (exif.exifDegrees == 0 && exif.exifTranslation == 1) return decoded to exif
        val matrix = Matrix().apply {
            postRotate(exif.exifDegrees.toFloat())
            if (exif.exifTranslation != 1) postScale(exif.exifTranslation.toFloat(), 1f)
        }
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true) to exif
    }

    @JvmStatic
    fun getExifOrientation(context: Context, imageUri: Uri): Int = try {
        context.contentResolver.openInputStream(imageUri)!!.use {
            ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        }
    } catch (e: IOException) {
        ExifInterface.ORIENTATION_UNDEFINED
    }

    @JvmStatic
    fun exifToDegrees(exifOrientation: Int) = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
        else -> 0
    }

    private fun exifToTranslation(exifOrientation: Int) = when (exifOrientation) {
        ExifInterface.ORIENTATION_FLIP_HORIZONTAL, ExifInterface.ORIENTATION_FLIP_VERTICAL,
        ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_TRANSVERSE -> -1
        else -> 1
    }

    /**
     * Caps the screen diagonal at a fixed 4096, where uCrop caps it by the device's canvas and GL
     * texture limits.
     */
    @JvmStatic
    fun calculateMaxBitmapSize(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val w = metrics.widthPixels.toDouble()
        val h = metrics.heightPixels.toDouble()
        return minOf(sqrt(w * w + h * h).toInt(), 4096)
    }
}
