/*
 * Lets animationObservable drop the emptyAnimation sentinel left after a clear or reset.
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Predicate

internal object AnimationNotEmptyFilter : Predicate<Animation> {
    override fun test(it: Animation) = it != ActiveAnimationRepository.emptyAnimation
}
