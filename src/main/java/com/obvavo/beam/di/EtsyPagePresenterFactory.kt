/*
 * Creates the Etsy page presenter used by the image element editor. Invoke pulls five repositories
 * (authentication, animation editor, undo/redo, Etsy and analytics) out of the Koin container tied
 * to the definition's current scope. It passes them to a new presenter, returned as its contract
 * interface.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.etsy.page.EtsyPageContract
import com.obvavo.beam.presentation.editor.imageElement.etsy.page.EtsyPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.etsy.EtsyRepository
import com.obvavo.beam.repositories.login.AuthenticationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object EtsyPagePresenterFactory : Function2<DefinitionContext, DefinitionParameters, EtsyPageContract.Presenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): EtsyPageContract.Presenter {
        // Each lookup uses no qualifier and no parameters, so it finds the one definition
        // registered for that type; if none is registered, Koin throws and no presenter is built.
        val authenticationRepository: AuthenticationRepository = p1.koin.get(AuthenticationRepository::class, null, p1.currentScope, null)
        val animationEditorRepository: AnimationEditorRepository = p1.koin.get(AnimationEditorRepository::class, null, p1.currentScope, null)
        val undoRedoRepository: UndoRedoRepository = p1.koin.get(UndoRedoRepository::class, null, p1.currentScope, null)
        val etsyRepository: EtsyRepository = p1.koin.get(EtsyRepository::class, null, p1.currentScope, null)
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)

        return EtsyPagePresenter(authenticationRepository, animationEditorRepository, undoRedoRepository, etsyRepository, analyticsRepository)
    }
}
