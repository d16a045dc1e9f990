/*
 * Creates the AnimationEditorRepository from the active-animation state, device photos, image
 * cache and Lottie parser. Its first dependency comes from ActiveAnimationRepositoryDefinition,
 * which in turn needs ImageFilterRepository, so one request here can build that whole chain.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.caches.ImageCacheRepository
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.bodymovin.LottieAnimationParser
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class AnimationEditorRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, AnimationEditorRepository> {
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): AnimationEditorRepository = AnimationEditorRepository(
            definitionContext.get<ActiveAnimationRepository>(),
            definitionContext.get<LocalPhotosRepository>(),
            definitionContext.get<ImageCacheRepository>(),
			definitionContext.get<LottieAnimationParser>()
    )

    companion object {
        // One shared definition object is created when the companion loads, so registration code
        // can reuse it without allocating another.
        val instance = AnimationEditorRepositoryDefinition()
    }
}
