/*
 * Supplies colour lists as observables: the live list comes from each emitted animation state,
 * mapped first to its layers and then to their colours, and a fallback list comes from a colour
 * resource array.
 */
package com.obvavo.beam.repositories.templates

import android.content.Context
import com.obvavo.beam.R
import com.obvavo.beam.extensions.toAndroidColor
import com.obvavo.beam.extensions.toHexColor
import io.reactivex.Observable

class AnimationColorRepository(
  private val animationRepository: ActiveAnimationRepository,
  private val context: Context
) {

  fun observeColors(): Observable<List<Int>> = animationRepository.animationStateObservable
      .map(AnimationLayersMapper)
      .map(LayerColorMapper)

  fun getDefaultColors(): Observable<List<Int>> {
    // Emits once; each resource int is converted to hex form and then to an Android colour.
    return Observable.just(
        context.resources.getIntArray(R.array.colors)
            .toList()
            .map { it.toHexColor().toAndroidColor() }
    )
  }

}
