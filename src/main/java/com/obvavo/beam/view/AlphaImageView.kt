/*
 * Image view that shows its image at alpha 80 of 255 while disabled and fully opaque while
 * enabled.
 */
package com.obvavo.beam.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class AlphaImageView(context: Context, attrs: AttributeSet) : ImageView(context, attrs) {

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        imageAlpha = if (enabled) 255 else 80
    }
}
