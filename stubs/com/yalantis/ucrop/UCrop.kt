// Stand-in for uCrop (not served): only the crop Options; the crop itself is done by the RxPaparazzo stand-in.
package com.yalantis.ucrop

import android.graphics.Bitmap

class UCrop private constructor() {
    open class Options {
        internal var compressFormat = Bitmap.CompressFormat.JPEG
        internal var aspectX = 0f
        internal var aspectY = 0f
        internal var maxWidth = 0
        internal var maxHeight = 0
        internal val colors = HashMap<String, Int>()

        fun setCompressionFormat(format: Bitmap.CompressFormat) {
            compressFormat = format
        }

        fun withAspectRatio(x: Number, y: Number) {
            aspectX = x.toFloat()
            aspectY = y.toFloat()
        }

        fun withMaxResultSize(width: Number, height: Number) {
            maxWidth = width.toInt()
            maxHeight = height.toInt()
        }

        /**
         * These colours are only stored in the map and nothing here reads them, whereas uCrop
         * applies them to its crop screen.
         */
        fun setToolbarColor(color: Int) {
            colors["toolbar"] = color
        }

        fun setStatusBarColor(color: Int) {
            colors["statusBar"] = color
        }

        fun setToolbarWidgetColor(color: Int) {
            colors["toolbarWidget"] = color
        }

        fun setActiveWidgetColor(color: Int) {
            colors["activeWidget"] = color
        }
    }
}
