/*
 * Wraps the repository's badge-adding call as a function from an animation to a Single, usable
 * wherever such a function value is expected.
 */
package com.obvavo.beam.presentation.editor

import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.bodymovin.models.Animation

import io.reactivex.Single

internal class AddBadgeAtStartFunction(
        private val repository: AnimationBadgeRepository
) : (Animation) -> Single<Animation> {

    override fun invoke(animation: Animation): Single<Animation> = repository
            .addBadgeAtStartIfNeeded(animation)

}
