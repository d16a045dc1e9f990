/*
 * When called, returns the first animation layer whose name equals the given name, ignoring case.
 */
package com.obvavo.beam.presentation.editor

import com.obvavo.bodymovin.models.Animation
import com.obvavo.bodymovin.models.layers.Layer

import java.util.concurrent.Callable

class ClickLayerFinder(
    private val animation: Animation,
    private val name: String
) : Callable<Layer> {

    override fun call(): Layer {
        return animation.layers
            .filterIsInstance(Layer::class.java)
            .first { it.name.equals(name, true) }
    }

}
