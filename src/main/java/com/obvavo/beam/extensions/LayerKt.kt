/*
 * Classifies bodymovin layers by markers in their names and gathers the colour shapes nested in a
 * shape layer.
 */
package com.obvavo.beam.extensions

import com.obvavo.bodymovin.models.layers.Layer
import com.obvavo.bodymovin.models.layers.ShapeLayer
import com.obvavo.bodymovin.models.properties.ColorShape
import com.obvavo.bodymovin.models.properties.GroupShape
import com.obvavo.bodymovin.models.properties.Shape

/**
 * Throws if the layer has no name.
 */
fun Layer.isEditable(): Boolean = name!!.startsWith("edit_")

fun Layer.isProduct(): Boolean = name!!.contains("_product")

/**
 * Walks depth-first in list order, descending into GroupShape children, collecting ColorShape
 * instances and skipping all other shapes.
 */
fun ShapeLayer.findShapesWithColor(): List<ColorShape> = mutableListOf<ColorShape>().also { result ->

    fun findRecursive(shapes: List<Shape>, result: MutableList<ColorShape>) {
        shapes.forEach { shape ->
            when (shape) {
                is GroupShape -> findRecursive(shape.it!!, result)
                is ColorShape -> result.add(shape)
            }
        }
    }

    findRecursive(shapes, result)
}
