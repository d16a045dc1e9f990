/*
 * Supplies Koin with an ImageSelectPagePresenter built from the animation editor, undo/redo, local
 * photos and analytics repositories, exposed as the ImageSelectPageContract.Presenter interface. A
 * new presenter is constructed on every invoke call, while the object itself keeps no state.
 */
package com.obvavo.beam.di

import com.obvavo.beam.presentation.editor.imageElement.imageSelectPage.ImageSelectPageContract
import com.obvavo.beam.presentation.editor.imageElement.imageSelectPage.ImageSelectPagePresenter
import com.obvavo.beam.repositories.AnalyticsRepository
import com.obvavo.beam.repositories.photos.LocalPhotosRepository
import com.obvavo.beam.repositories.templates.AnimationEditorRepository
import com.obvavo.beam.repositories.templates.UndoRedoRepository
import org.koin.core.definition.DefinitionContext
import org.koin.core.parameter.DefinitionParameters

object ImageSelectPagePresenterFactory : (DefinitionContext, DefinitionParameters) -> ImageSelectPageContract.Presenter {

    override fun invoke(context: DefinitionContext, params: DefinitionParameters): ImageSelectPageContract.Presenter {
        // Unlike the filter page, this presenter takes UndoRedoRepository and
        // LocalPhotosRepository and no ActiveAnimationRepository. Arguments are positional, so
        // keep this order.
        return ImageSelectPagePresenter(
            context.koin.get(AnimationEditorRepository::class, null, context.currentScope, null),
            context.koin.get(UndoRedoRepository::class, null, context.currentScope, null),
            context.koin.get(LocalPhotosRepository::class, null, context.currentScope, null),
            context.koin.get(AnalyticsRepository::class, null, context.currentScope, null)
        )
    }
}
