// Stand-in for photofilters (not served): a few colour filters (ColorMatrix based, no native code).
package com.zomato.photofilters

import android.content.Context
import android.graphics.ColorMatrix
import com.zomato.photofilters.imageprocessors.Filter

object FilterPack {
    private fun saturation(s: Float) = ColorMatrix().apply { setSaturation(s) }

    private fun scale(r: Float, g: Float, b: Float, base: ColorMatrix = ColorMatrix()) =
        base.apply { postConcat(ColorMatrix().apply { setScale(r, g, b, 1f) }) }

    private fun levels(contrast: Float, offset: Float) = ColorMatrix(floatArrayOf(
        contrast, 0f, 0f, 0f, offset, 0f, contrast, 0f, 0f, offset, 0f, 0f, contrast, 0f, offset, 0f, 0f, 0f, 1f, 0f))

    /**
     * Gives eight matrix filters, not the library's larger, differently named set built from curve
     * and vignette subfilters.
     */
    @JvmStatic
    fun getFilterPack(@Suppress("UNUSED_PARAMETER") context: Context): List<Filter> = listOf(
        Filter("Mono", saturation(0f)),
        Filter("Sepia", scale(1.07f, 0.95f, 0.78f, saturation(0f))),
        Filter("Vivid", saturation(1.6f)),
        Filter("Warm", scale(1.1f, 1f, 0.85f)),
        Filter("Cool", scale(0.88f, 1f, 1.15f)),
        Filter("Fade", levels(0.8f, 38f)),
        Filter("Punch", levels(1.25f, -32f)),
        Filter("Bright", levels(1f, 30f))
    )
}
