/*
 * Builds a badge page presenter by resolving eight repositories from the Koin definition context
 * it is handed. Because it is a singleton object implementing the two-argument function type, it
 * can be passed wherever a Koin definition lambda is expected.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.badge.BadgePagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.NetworkStateRepository
import com.obvavo.beam.repositories.SubscriptionRepository
import com.obvavo.beam.repositories.database.BadgesRepository
import com.obvavo.beam.repositories.login.AuthStateRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BadgePagePresenterFactory : (DefinitionContext, DefinitionParameters) -> BadgePagePresenter {
    /**
     * context.run makes the context the receiver, so each unqualified get call looks up a
     * registered definition by its type.
     */
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) = context.run {
        BadgePagePresenter(
            get<SubscriptionRepository>(),
            get<AnimationBadgeRepository>(),
            get<BadgesRepository>(),
            get<ActiveAnimationRepository>(),
            get<AnimationEditorRepository>(),
            get<AuthStateRepository>(),
            get<NetworkStateRepository>(),
            get<AnalyticsRepository>()
        )
    }
}
