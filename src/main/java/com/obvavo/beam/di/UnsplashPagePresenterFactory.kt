/*
 * Produces the Unsplash page presenter for the image element editor. When invoked by Koin, it
 * resolves six repositories from the definition's current scope: active animation, animation
 * editor, hash tags, undo/redo, Unsplash and analytics. It then passes them in that order to a new
 * presenter, returned as its contract.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.unsplash.page.UnsplashPageContract
import com.obvavo.beam.presentation.editor.imageElement.unsplash.page.UnsplashPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.database.HashTagsRepository
import com.obvavo.beam.repositories.templates.ActiveAnimationRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import com.obvavo.beam.repositories.unsplash.UnsplashRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

internal object UnsplashPagePresenterFactory : Function2<DefinitionContext, DefinitionParameters, UnsplashPageContract.Presenter> {
    override fun invoke(p1: DefinitionContext, p2: DefinitionParameters): UnsplashPageContract.Presenter {
        // All lookups share the context's current scope and use a null qualifier, so each takes
        // the single default binding for its type.
        val activeAnimationRepository: ActiveAnimationRepository = p1.koin.get(ActiveAnimationRepository::class, null, p1.currentScope, null)
        val animationEditorRepository: AnimationEditorRepository = p1.koin.get(AnimationEditorRepository::class, null, p1.currentScope, null)
        val hashTagsRepository: HashTagsRepository = p1.koin.get(HashTagsRepository::class, null, p1.currentScope, null)
        val undoRedoRepository: UndoRedoRepository = p1.koin.get(UndoRedoRepository::class, null, p1.currentScope, null)
        val unsplashRepository: UnsplashRepository = p1.koin.get(UnsplashRepository::class, null, p1.currentScope, null)
        val analyticsRepository: AnalyticsRepository = p1.koin.get(AnalyticsRepository::class, null, p1.currentScope, null)

        // Arguments are positional and must match the constructor's order; a fresh presenter is
        // created on every invocation.
        return UnsplashPagePresenter(activeAnimationRepository, animationEditorRepository, hashTagsRepository, undoRedoRepository, unsplashRepository, analyticsRepository)
    }
}
