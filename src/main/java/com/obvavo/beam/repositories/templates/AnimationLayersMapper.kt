/*
 * Reactive mapping step that reduces an animation state to its animation's layer list, which
 * LayerColorMapper then consumes.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.beam.models.local.AnimationState
import com.obvavo.bodymovin.models.layers.Layer
import io.reactivex.functions.Function

internal object AnimationLayersMapper : Function<AnimationState, List<Layer>> {
  override fun apply(it: AnimationState): List<Layer> {
    return it.animation.layers
  }

}
