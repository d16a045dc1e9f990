/*
 * Collects one colour per editable layer, read from a text layer's font colour, a solid layer's
 * fill or a shape layer's first coloured shape. Other layer types are skipped, and duplicates are
 * removed while first-seen order is kept.
 */
package com.obvavo.beam.repositories.templates

import android.graphics.Color
import com.obvavo.beam.extensions.isEditable
import com.obvavo.beam.extensions.findShapesWithColor
import com.obvavo.beam.extensions.text
import com.obvavo.beam.extensions.toAndroidColor
import com.obvavo.beam.extensions.toHexColor
import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.ShapeLayer
import com.obvavo.bodymovin.models.layers.SolidLayer
import com.obvavo.bodymovin.models.layers.TextLayer
import io.reactivex.functions.Function

internal object LayerColorMapper : Function<List<Layer>, List<Int>> {
  override fun apply(layers: List<Layer>): List<Int> {
    return layers.filter { layer -> layer.isEditable() }.mapNotNull { layer ->
      when (layer) {
        is TextLayer -> {
          // Non-null assertion: an editable text layer with no font colour throws, which fails the
          // whole mapping.
          layer.text().fontColor!!.toAndroidColor()
        }
        is SolidLayer -> {
          // A null solid colour throws; otherwise the string is parsed and passed through hex form
          // before conversion.
          Color.parseColor(layer.solidColor!!).toHexColor().toAndroidColor()
        }
        is ShapeLayer -> {
          // No coloured shape, or a null colour value, only drops this layer.
          layer.findShapesWithColor().firstOrNull()?.color?.value?.toAndroidColor()
        }
        else -> {
          //unsupported layer type
          null
        }
      }
    }.distinct()
  }

}
