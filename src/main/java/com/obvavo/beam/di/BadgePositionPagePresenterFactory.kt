/*
 * Assembles the badge position page presenter from four repositories found in the Koin context. It
 * returns the presenter typed as the page contract's Presenter, so the concrete class stays behind
 * that interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.badgePosition.BadgePositionPageContract
import com.obvavo.beam.presentation.editor.badgePosition.BadgePositionPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationBadgeRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object BadgePositionPagePresenterFactory :
    (DefinitionContext, DefinitionParameters) -> BadgePositionPageContract.Presenter {
    override fun invoke(context: DefinitionContext, parameters: DefinitionParameters) = context.run {
        // These arguments are positional, so the order of the get calls must match the
        // constructor's parameter order whenever either one changes.
        BadgePositionPagePresenter(
            get<ActiveAnimationRepository>(),
            get<AnimationBadgeRepository>(),
            get<AnalyticsRepository>(),
            get<AnimationEditorRepository>()
        )
    }
}
