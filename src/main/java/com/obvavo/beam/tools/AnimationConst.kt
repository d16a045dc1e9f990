/*
 * Holds the layer and asset names used to find the editable, slideshow, badge and background
 * layers in animations.
 */
package com.obvavo.beam.tools

object AnimationConst {

    const val EDITABLE_LAYER_PREFIX = "edit_"
    const val WEBINAR_NAME_PREFIX = "_webinar_name"
    const val WEBINAR_DATE_PREFIX = "_webinar_date"
    const val PRODUCT_LAYER_PREFIX = "_product"
    const val SLIDESHOW_LAYER_PREFIX = "slide_"
    const val BADGE_ASSET_ID = "beam_badge"
    const val BADGE_LAYER_NAME = "badge"
    const val BACKGROUND_LAYER_NAME = "edit_bg"

    /**
     * For example, index 2 gives "edit_bg_slide_2".
     */
    fun getSlideBackgroundName(index: Int) = "${BACKGROUND_LAYER_NAME}_slide_$index"
}
