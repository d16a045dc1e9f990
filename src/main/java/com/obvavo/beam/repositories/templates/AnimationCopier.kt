/*
 * RxJava mapping function that replaces each incoming animation with the result of its copy().
 */
package com.obvavo.beam.repositories.templates

import com.obvavo.bodymovin.models.Animation
import io.reactivex.functions.Function

internal object AnimationCopier : Function<Animation, Animation> {
    override fun apply(template: Animation) = template.copy()
}
