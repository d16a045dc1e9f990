/*
 * Supplies the Koin container with an AnimationBadgeRepository, wiring in the Lottie parser and
 * the remote-config, subscription, badge and user-settings repositories that the context resolves.
 */
package com.obvavo.beam.di

import com.obvavo.beam.repositories.FirebaseConfigRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.database.UserSettingsRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.bodymovin.LottieAnimationParser
import kotlin.jvm.functions.Function2
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal class AnimationBadgeRepositoryDefinition : Function2<DefinitionContext, DefinitionParameters, AnimationBadgeRepository> {
    /**
     * Each get resolves by type, left to right, so each of these five types must have its own
     * registration, or construction fails before the constructor runs.
     */
    override fun invoke(definitionContext: DefinitionContext, parameters: DefinitionParameters): AnimationBadgeRepository =
            AnimationBadgeRepository(
                definitionContext.get<LottieAnimationParser>(),
                definitionContext.get<FirebaseConfigRepository>(),
                definitionContext.get<SubscriptionRepository>(),
                definitionContext.get<BadgesRepository>(),
                definitionContext.get<UserSettingsRepository>()
            )

    companion object {
        val instance = AnimationBadgeRepositoryDefinition()
    }
}
