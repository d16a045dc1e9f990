// Stand-in for photofilters (not served): a named colour filter applied through a ColorMatrix.
package com.zomato.photofilters.imageprocessors

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint

class Filter(val name: String, private val matrix: ColorMatrix) {
    /**
     * Returns a copy; the library edits the passed bitmap itself.
     */
    fun processFilter(bitmap: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, 0f, 0f, Paint().apply { colorFilter = ColorMatrixColorFilter(matrix) })
        return result
    }
}
